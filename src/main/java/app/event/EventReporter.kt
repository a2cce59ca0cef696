package app.event

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import app.net.HttpClientFactory
import app.util2.DeviceUtils
import com.adjust.sdk.Adjust
import com.github.shadowsocks.Core
import com.orhanobut.logger.Logger
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

/**
 * Sends app telemetry events to backend domains.
 *
 *   1. sendEvent() - posts device info and a launch event.
 *   2. sendConnEvent(resultCode, target, isChoiceConnection, duration)
 *      - posts connection telemetry.
 *   3. Domain rotation: every request takes the next entry of [domains].
 *   4. Retries are scheduled by the callbacks and stored in the listener fields.
 */
object EventReporter {

    /** Pending retry of a connection event. */
    private var connListener: Disposable? = null

    /** Pending retry of a launch event. */
    private var eventListener: Disposable? = null

    /** List of backend base URLs to rotate across. */
    private val domains: List<String> = listOf(
        "https://events-one.example",
        "https://events-two.example",
    )

    /** Incremented on every request; `retryIndex % domains.size` selects the domain. */
    private var retryIndex: Int = 0

    /** Stores the pending connection-event retry. */
    @JvmStatic
    fun setConnListener(listener: Disposable?) {
        // This overwrites the field without acting on the previous handle. sendConnEvent disposes
        // the stored handle before its next send.
        connListener = listener
    }

    /** Stores the pending launch-event retry. */
    @JvmStatic
    fun setEventListener(listener: Disposable?) {
        eventListener = listener
    }

    /**
     * Send a launch event to the next backend domain.
     *
     * Cancels a pending retry, picks the next domain, reads the Google
     * advertising id from Adjust and then posts the event.
     */
    @JvmStatic
    fun sendEvent() {
        eventListener?.dispose()

        // Launch and connection events share retryIndex, so every send, whether first try or
        // retry, advances the rotation for both. With two domains, indices 0, 1, 2 give
        // events-one, events-two, events-one.
        val domainUrl = domains[retryIndex % domains.size]
        retryIndex++

        Adjust.getGoogleAdId(Core.app) { googleAdId: String? ->
            doSendEvent(domainUrl, googleAdId)
        }
    }

    /**
     * Send a connection telemetry event to the next backend domain.
     *
     * Cancels a pending retry first, then builds the JSON body and posts it.
     */
    @JvmStatic
    fun sendConnEvent(resultCode: Int, skipUrl: String?, isChoiceConnection: Boolean, useDuration: Long) {
        connListener?.dispose()

        val domainUrl = domains[retryIndex % domains.size]
        retryIndex++

        val jsonArray = buildConnJson(resultCode, useDuration, skipUrl, !isChoiceConnection)
        Logger.d("postCONNEvent Event -> $jsonArray")

        val body = jsonArray.toString().toRequestBody("application/json; charset=UTF-8".toMediaType())
        val request = Request.Builder()
            .post(body)
            .url("$domainUrl/messure/")
            .build()
        // ConnEventCallback gets the original arguments, so a retry resends the same event values.
        HttpClientFactory.lazyClient.newCall(request)
            .enqueue(ConnEventCallback(resultCode, skipUrl, isChoiceConnection, useDuration))
    }

    /**
     * Build the JSONArray payload for a use/conn event.
     *
     * Structure: [{bundle, bundVer, devId, evt:"use", details:{ok, target, conn, use, network}}]
     * Without an active network the type counts as wifi.
     */
    private fun buildConnJson(
        ok: Int,
        useDuration: Long,
        target: String?,
        smartConn: Boolean,
    ): JSONArray {
        val networkInfo: NetworkInfo? = Core.connectivity.activeNetworkInfo
        // With no active network the type counts as wifi. Every other network type is reported as
        // "4G".
        val networkType = networkInfo?.type ?: ConnectivityManager.TYPE_WIFI

        val jsonArray = JSONArray()
        val event = JSONObject()

        event.put("bundle", Core.app.packageName)
        event.put("bundVer", Core.appVersionName)
        event.put("devId", DeviceUtils.getUniqueId())
        event.put("evt", "use")

        val details = JSONObject()
        details.put("ok", ok)
        // With org.json, putting a null value removes the key, so a null target leaves "target"
        // out of details.
        details.put("target", target)
        details.put("conn", if (smartConn) "smart" else "choice")
        details.put("use", useDuration)
        details.put("network", if (networkType == ConnectivityManager.TYPE_WIFI) "wifi" else "4G")
        event.put("details", details)

        jsonArray.put(event)
        return jsonArray
    }

    /**
     * Build the launch-event JSON and post it to [domain].
     *
     * Body structure:
     * [{
     *   opId, bundle, bundVer, platform:"android", platVer, devId, adjustId,
     *   lat:0, model, locale, build:"Build/...}", details:[{mark:"launch"}],
     *   google_id, localTs
     * }]
     */
    private fun doSendEvent(domain: String, googleAdId: String?) {
        val jsonArray = JSONArray()
        val deviceEvents = JSONObject()

        // A fresh UUID is made on every call, so each retry carries a new opId.
        deviceEvents.put("opId", UUID.randomUUID())
        deviceEvents.put("bundle", Core.app.packageName)
        deviceEvents.put("bundVer", Core.packageInfo.versionName)
        deviceEvents.put("platform", "android")
        deviceEvents.put("platVer", Build.VERSION.RELEASE)
        deviceEvents.put("devId", DeviceUtils.getUniqueId())
        deviceEvents.put("adjustId", Adjust.getAdid())
        deviceEvents.put("lat", 0)
        deviceEvents.put("model", Build.MODEL)
        deviceEvents.put("locale", Locale.getDefault().toString())
        deviceEvents.put("build", "Build/${Build.VERSION.RELEASE}}")

        val detailsArray = JSONArray()
        val launchObj = JSONObject()
        launchObj.put("mark", "launch")
        detailsArray.put(launchObj)
        deviceEvents.put("details", detailsArray)
        // A null ad id removes "google_id" from the object instead of writing null.
        deviceEvents.put("google_id", googleAdId)
        deviceEvents.put("localTs", System.currentTimeMillis())

        jsonArray.put(deviceEvents)

        Logger.d("postEvent Event -> $jsonArray")

        val body = jsonArray.toString().toRequestBody("application/json; charset=UTF-8".toMediaType())

        val request = Request.Builder()
            .post(body)
            .url("$domain/messure/")
            .build()

        // EventCallback resends the launch event on failure or on any code other than 200.
        HttpClientFactory.lazyClient.newCall(request).enqueue(EventCallback())
    }
}
