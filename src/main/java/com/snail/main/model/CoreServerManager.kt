/*
 * Runs the app's VPN connection as one process-wide object: it binds to the shadowsocks service,
 * asks ServerRepository for server credentials, builds a Profile, starts the service, and mirrors
 * each service state into the connStateInfo LiveData that screens observe. startConnection
 * connects to a chosen GroupItem, and smartConn lets ServerSelector pick from a returned list.
 * Both can wait for an AdLoader: a GlobalScope coroutine blocks on lock until an ad callback sets
 * adReady and calls notifyAll, then hands the connect step back to the main-thread handler.
 * closeServer marks status 3, can first show a disconnect ad, then stops the service and, 600 ms
 * later, reports the session and stops the heartbeat timers. initServer must run before service
 * callbacks can reach changeState.
 */
package com.snail.main.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.database.Profile
import com.snail.main.AdManager
import com.snail.main.App
import com.snail.main.R
import com.snail.main.TBMainEvent
import com.snail.main.dao.CoreDao
import com.snail.net.http.callback.HandleErrorCallBack
import com.snail.net.http.entity.Empty

import app.event.EventTracker
import app.event.EventReporter
import app.proxy.AppProxyManager
import app.net.HttpClientFactory
import app.net.call.ApiStatus
import com.app.ads.LiveDataEventBus
import app.ads.startResultPage
import app.ads.ServerSelector
import api.service.ServerRepository
import app.util2.AppPrefs
import app.util2.DeviceUtils
import app.util2.PingUtil
import app.util2.PingEntity
import app.util2.UiHelper
import com.logger.core.AppLogger

import androidx.lifecycle.MutableLiveData

import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.ProfileManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import okhttp3.Response
import okhttp3.Callback
import okhttp3.Request

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object CoreServerManager : IManager, ShadowsocksConnection.Callback {
    /**
     * Notification id that cancelNotify removes from Core.notification.
     */
    const val SONIC_NOTIFY_ID = 10086
    /**
     * Starts holding a fresh ConnectionInfo, so its value is non-null unless it is later set to
     * null; the !! reads in closeServer, performCloseSev, startHeartBeat and startLocalServer
     * depend on this.
     */
    val connStateInfo: MutableLiveData<ConnectionInfo> by lazy { MutableLiveData(ConnectionInfo()) }
    /**
     * Fed by trafficUpdated through postValue, so binder-thread callbacks can publish; observers
     * may see only the latest of several quick updates.
     */
    val trafficUpdateEvent: MutableLiveData<TrafficStats> = MutableLiveData()
    /**
     * Assigned only in initServer; being lateinit, reading it before that call throws.
     */
    private lateinit var weakContext: WeakReference<Context>
    /**
     * Kept so interruptConn can dispose the in-flight request; a waiting coroutine checks
     * isDisposed on its captured copy before it connects.
     */
    private var connRequest: HandleErrorCallBack<UsrConn>? = null
    private var smartRequest: HandleErrorCallBack<List<UsrConn>>? = null
    /**
     * Created per connect attempt; when no ad is awaited, it holds back the connect step until
     * MIN_TIME_DASH has passed since startTime.
     */
    private var connDispatcher: ConnStateDispatcher? = null
    private var smartConnDispatcher: ConnStateDispatcher? = null
    /**
     * interruptConn sets interrupted on it to stop an ongoing choice.
     */
    private var smartChooser: ServerSelector? = null
    /**
     * Set by performConn and performSmartConn to the item being connected, or to the placeholder
     * item built for a smart connection.
     */
    var lastConn: GroupItem? = null
        private set
    /**
     * cancelNotify unregisters and clears it; when it is null, the !! there throws inside that
     * method's try and the exception is ignored.
     */
    private var notifyReceiver: SnailNotificationReceiver? = null
    /**
     * Main-looper handler, so every delayed step here (result page, heartbeat start, reconnect,
     * dispatcher task) runs on the UI thread.
     */
    internal val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Last service state seen by changeState; it is updated even while silenceConn suppresses UI
     * updates.
     */
    var currentStatus: BaseService.State = BaseService.State.Idle
        set(value) {
            field = value
        }
    /**
     * Set when startLocalServer starts the service; closeFromServer turns it into seconds, e.g.
     * started at 1,000,000 ms and closed at 1,125,000 ms gives 125.
     */
    var startConnTime: Long = 0
    private val MIN_TIME_DASH: Long = 2000L // ms
    /**
     * While true, changeState posts no status; the next Connected state clears it.
     */
    var silenceConn = false
    /**
     * Shadowsocks binder connection; initServer binds it with this object as the callback.
     */
    private val connection = ShadowsocksConnection(true).also { it.bandwidthTimeout = 1000 }
    var connListeners = LinkedList<ServerConnListener>()
    /**
     * Handle of the 10-minute device heartbeat; null means not started, which lets startHeartBeat
     * create it only once.
     */
    private var countDownDisable: Disposable? = null
    /**
     * Handle of the 1-minute live report; closeFromServer disposes it and sets it back to null.
     */
    private var ssCountDownDisable: Disposable? = null
    /**
     * AdLoader for the chosen-server path, created by requestConnAD; checkAD and the error path
     * show it.
     */
    var adDispatcher: AdManager.AdLoader? = null
    var smartAdDispatcher: AdManager.AdLoader? = null
    /**
     * AdLoader started by closeServer in background mode; interruptConn shows its default while
     * disconnecting.
     */
    var disconnDispatcher: AdManager.AdLoader? = null
    /**
     * Copied into ConnectionInfo by every postConnStatus call, so it must be set before the status
     * is posted, as startConnection and smartConn do.
     */
    var connType = ConnectionInfo.DICT_CONN
    /**
     * Written by ad callbacks and read by the waiting coroutine on another thread; reset to false
     * after each attempt so the next one waits again.
     */
    val adReady = AtomicBoolean(false)
    /**
     * Monitor for the wait/notifyAll handshake between the ad callbacks and the coroutines in
     * startConnection and smartConn.
     */
    var lock: Any = Any()
    var systemDate: Date? = null
    var notifyConnHandler: (() -> Unit)? = null

    /**
     * Callback set for connection phases, held in connListeners.
     */
    interface ServerConnListener {
        fun onServerConning()
        fun onServerConned()
        fun onServerIdle()
        fun onServerStop()
    }

    fun registerConnListener(connListener: ServerConnListener) {
        connListeners.add(connListener)
    }

    fun removeConnListener(connListener: ServerConnListener) {
        connListeners.remove(connListener)
    }

    class SnailNotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    // Monitor helpers, since Kotlin's Any exposes no wait/notify.
    fun Any.notify() {
        (this as Object).notify()
    }

    fun Any.notifyAll() {
        (this as Object).notifyAll()
    }

    /**
     * The caller must hold this object's monitor, as synchronized(lock) does, or Object.wait
     * throws IllegalMonitorStateException.
     */
    @Throws(InterruptedException::class)
    fun Any.wait() {
        (this as Object).wait()
    }


    /**
     * Keeps only a weak reference to the context, and binds the connection with this object as
     * callback so stateChanged, trafficUpdated and onServiceConnected arrive here.
     */
    fun initServer(context: Context) {
        weakContext = WeakReference(context)
        weakContext.get()?.apply {
            connection.connect(this, this@CoreServerManager)
        }
    }

    /**
     * Any failure is swallowed, for example a receiver that was never registered.
     */
    private fun cancelNotify() {
        try {
            Core.notification.cancel(SONIC_NOTIFY_ID)
            Core.app.unregisterReceiver(notifyReceiver!!)
            notifyReceiver = null
        } catch (e1: java.lang.Exception) {

        }
    }

    /**
     * Posts the evaluation event only when connSuccCount is exactly 1; startLocalServer raises
     * that count on each start.
     */
    private fun checkAndShowADGuide(checkAD: Boolean) {
        if (checkAD && AppPrefs.connSuccCount == 1) {
            LiveDataEventBus.post(TBMainEvent.EVENT_SHOW_EVALUATION, Any())
        }
    }

    /**
     * Stops the service and tracks the disconnect right away; the Stopped state reaches
     * changeState later through the callback.
     */
    fun cancelConnection() {
        Core.stopService()
        EventTracker.trackEvent("disconnect_success", null)
    }

    /**
     * Reads the current LiveData value; a null value gives false, as in the two checks below.
     */
    fun isConned(): Boolean {
        return connStateInfo.value?.connectionStatus == ConnectionInfo.CONNECTED
    }

    fun isConnting(): Boolean {
        return connStateInfo.value?.connectionStatus == ConnectionInfo.CONNECTING
    }

    fun isDisConnting(): Boolean {
        return connStateInfo.value?.connectionStatus == ConnectionInfo.DISCONNTING
    }

    /**
     * Title depends on isOpen; nothing happens when Core.mainAty is null or already destroyed.
     */
    fun goToResultPage(isOpen: Boolean) {
        AppLogger.log("[AD] go to result")
        Core.mainAty?.apply {
            if (!isDestroyed) {
                val title = getString(if (isOpen) R.string.string_connection_successful else R.string.rst_disconn)
                val content = getString(R.string.disconn_tips)
                startResultPage(title, content, isOpen)
            }
        }
    }

    internal fun postToResult(isOpen: Boolean) {
        // Opens the result page 200 ms later on the main thread.
        handler.postDelayed({ goToResultPage(isOpen) }, 200)
    }


    /**
     * On success, it also pings one host with a 2 s timeout and tracks connected_ping_success only
     * if that ping succeeds; it relies on the callback list holding the entry passed in.
     */
    internal fun postConnEvent(success: Boolean) {
        if (!success) {
            EventTracker.trackEvent("connect_failed")
            return
        }
        EventTracker.trackEvent("connect_success", "Servers_name", Core.currentProfile?.first?.host)
        val pingGoogle = PingEntity("www.google.com", nid = 0)
        AppLogger.log("[EVENT] start ping google")
        PingUtil.ping(listOf(pingGoogle), timeoutSec = 2, onPingEnd = {
            if (it.first().isSuccess) {
                AppLogger.log("[EVENT] ping google finish ->success ${it.first().tms}")
                EventTracker.trackEvent("connected_ping_success")
            } else {
                AppLogger.log("[EVENT] ping google finish ->failed ${it.first().tms}")
            }
        })
    }

    /**
     * success gets the country on a non-null answer and null on an error; a successful but null
     * answer calls nothing, so a caller's follow-up step does not run.
     */
    fun changeUserProperty(ip: String?, propertyName: String, success: (country: String?) -> Unit) {
        EventTracker.trackEvent("connectsuc_domain_req")
        ServerRepository.loadIpInfo(ip, HandleErrorCallBack({
            if (it != null) {
                EventTracker.setUserProperty(propertyName, it.country)
                EventTracker.trackEvent("connectsuc_domian_reqsuc")
                success(it.country)
            }
        }, { _, _ ->
            success.invoke(null)
        }))
    }


    /**
     * Maps service states to statuses: Idle and Stopped post 0, Connecting posts 1 and Connected
     * posts 2. When connStateInfo has no value, only currentStatus is recorded.
     */
    private fun changeState(state: BaseService.State) {
        if (!silenceConn) {
            when (state) {
                BaseService.State.Idle -> {
                    if (connStateInfo.value == null) {
                        finishState(state)
                        return
                    }
                    postConnStatus(0)
                }
                BaseService.State.Connecting -> {
                    if (connStateInfo.value == null) {
                        finishState(state)
                        return
                    }
                    postConnStatus(1)
                }
                BaseService.State.Connected -> {
                    if (connStateInfo.value == null) {
                        finishState(state)
                        return
                    }
                    postConnStatus(2)
                    // connect_success and the google ping come from inside this lookup callback,
                    // so they follow the IP info request.
                    changeUserProperty(Core.currentProfile?.first?.host, "Country_connected") {
                        EventTracker.setUserProperty("Servers_connected", Core.currentProfile?.first?.host)
                        postConnEvent(true)
                    }
                }
                BaseService.State.Stopped -> {
                    if (connStateInfo.value == null) {
                        finishState(state)
                        return
                    }
                    postConnStatus(0)
                    EventTracker.setUserProperty("Servers_connected", "Not_connected")
                    EventTracker.setUserProperty("Country_connected", App.localCountry())
                }
                else -> {

                }
            }
        } else {
            // A silenced connect ends at Connected, so later state changes update the UI again.
            if (state == BaseService.State.Connected) {
                silenceConn = false
            }
        }

        currentStatus = state
    }

    private fun finishState(state: BaseService.State) {
        currentStatus = state
    }


    /**
     * Changes the existing ConnectionInfo in place and posts that same object, so code reading
     * value sees the new status before the post is delivered; a null value posts nothing. Example:
     * postConnStatus(3) during closeServer makes checkIsInDissconn true at once.
     */
    internal fun postConnStatus(status: Int) {
        CoreServerManager.connStateInfo.value?.apply {
            this.connectionStatus = status
            this.connType = CoreServerManager.connType
        }?.also {
            CoreServerManager.connStateInfo.postValue(it)
        }
    }

    /**
     * A non-empty version in the reply sends the update event with that data; an empty reply or
     * any error opens the start dialog sequence.
     */
    fun checkUpdate() {
        ServerRepository.checkVersion(HandleErrorCallBack({
            if (it.data != null && !TextUtils.isEmpty(it.data!!.version))
                LiveDataEventBus.post(TBMainEvent.EVENT_USER_UPDATE, it.data!!)
            else LiveDataEventBus.post(TBMainEvent.EVENT_START_SEQ_DIALOG_SHOW, Any())
        }, { _, _ ->
            LiveDataEventBus.post(TBMainEvent.EVENT_START_SEQ_DIALOG_SHOW, Any())
        }, false))
    }

    /**
     * Marks the checker as forced before sending the same update event.
     */
    fun handleForceUpdate(checker: VersionChecker?) {
        if (checker == null) return
        checker.isFore = true
        LiveDataEventBus.post(TBMainEvent.EVENT_USER_UPDATE, checker)
    }

    private fun checkIsConned(): Boolean {
        return connStateInfo.value?.connectionStatus == ConnectionInfo.CONNECTED
    }

    private fun checkIsInConn(): Boolean {
        return connStateInfo.value?.connectionStatus == ConnectionInfo.CONNECTING
    }

    private fun checkIsInDissconn(): Boolean {
        return connStateInfo.value?.connectionStatus == ConnectionInfo.DISCONNTING
    }

    /**
     * Synchronized on this object. It does nothing while status is DISCONNTING or when not
     * connected. Otherwise it posts 3, then closes at once in the foreground. In background mode
     * it waits 1 s and runs a type-3 AdLoader, whose callbacks close the connection; one callback
     * only restores status 2 if the app is still in the background.
     */
    @Synchronized
    fun closeServer(immediately: Boolean = true, isBackground: Boolean = false) {
        AppLogger.log("[AD]closeServer")
        if (connStateInfo.value!!.connectionStatus == ConnectionInfo.DISCONNTING) {
            return
        }
        if (!checkIsConned()) {
            return
        }
        postConnStatus(3)
        if (!isBackground) {
            performCloseSev(immediately)
        } else {
            AppLogger.log("[ADLOADER]Start AD loader >>>>>>>>>>>>")
            handler.postDelayed({
                AdManager.AdLoader(3, Core.mainAty, { ifAutoJump, _ ->
                    performCloseSev(immediately)
                    if (!ifAutoJump)
                        LiveDataEventBus.post(TBMainEvent.EVENT_SHOW_RESULT_PAGE, false)
                    disconnDispatcher = null
                }, {
                    if (DeviceUtils.isInBackground(Core.app)) {
                        postConnStatus(2)
                    } else {
                        performCloseSev(immediately)
                        disconnDispatcher = null
                        LiveDataEventBus.post(TBMainEvent.EVENT_SHOW_RESULT_PAGE, false)
                    }
                }, {
                    performCloseSev(immediately)
                    disconnDispatcher = null
                    LiveDataEventBus.post(TBMainEvent.EVENT_SHOW_RESULT_PAGE, false)
                }, false, timer = {
                    postToResult(false)
                }).also {
                    disconnDispatcher = it
                    it.start()
                }
            }, 1000)
        }
    }

    /**
     * Without a current item or user connection it only stops the service. Otherwise, when
     * immediately is true, it reads the ip before clearing it and reports to the server 600 ms
     * later. Both fields are then cleared without posting a new value.
     */
    private fun performCloseSev(immediately: Boolean) {
        if (connStateInfo.value?.currentItem == null && connStateInfo.value?.currentUsrConn == null) {
            cancelConnection()
            return
        }
        cancelConnection()
        val ip = if (immediately) connStateInfo.value!!.currentUsrConn!!.ip else null
        if (immediately) {
            handler.postDelayed({ closeFromServer(ip) }, 600)
        }
        connStateInfo.value?.currentItem = null
        connStateInfo.value?.currentUsrConn = null
    }

    /**
     * True when a non-empty login key is stored.
     */
    private fun checkAuth(): Boolean {
        return !TextUtils.isEmpty(AppPrefs.loginKey)
    }

    /**
     * GET to the current profile host's /live path; status 1 is sent by the 1-minute timer and 0
     * on close. The response is closed to release the connection, and exceptions thrown while
     * enqueueing are ignored.
     */
    private fun postHeartBeat(status: Int) {
        val sever = Core.currentProfile?.first?.host
        if (sever != null) {
            val builder = Request.Builder()
            builder.get().url("https://$sever/live?package=${Core.app.packageName}&app_ver=${Core.appVersionName}&statue=$status&dev=${DeviceUtils.getUniqueId()}")
            val request = builder.build()
            try {
                HttpClientFactory.lazyClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: okhttp3.Call, e: IOException) {
                        AppLogger.log("${call.request()} e:${e.message}")
                    }

                    override fun onResponse(call: okhttp3.Call, response: Response) {
                        AppLogger.log("heart beat success $response")
                        response.close()
                    }

                })
            } catch (e1: Exception) {

            }
        }
    }

    /**
     * Two timers are started, each at most once because of the null checks. A 10-minute device
     * heartbeat runs only for items whose n_l is 1. A 1-minute live report runs for every
     * connection.
     */
    private fun startHeartBeat() {
        if (countDownDisable == null) {
            // The device heartbeat is skipped when currentItem is null or its n_l is not 1.
            if (connStateInfo.value!!.currentItem != null && connStateInfo.value!!.currentItem!!.n_l == 1) {
                countDownDisable = createCountDownTask(10).let {
                    it.subscribe {
                        ServerRepository.sendHeartbeat(DeviceUtils.getUniqueId(), HandleErrorCallBack<Empty>({

                        }, { code, _ ->
                            if (code == ApiStatus.DEVICE_OFFLINE) {
                                // A DEVICE_OFFLINE reply closes the connection and stops this
                                // timer; other errors keep it ticking.
                                closeServer(true, false)
                                countDownDisable?.dispose()
                            }
                        }, false))
                    }
                }
            }
        }
        if (ssCountDownDisable == null) {
            ssCountDownDisable = createCountDownTask(1).let {
                it.subscribe {
                    postHeartBeat(1)
                }
            }
        }
    }

    /**
     * interval starts with a zero delay, so the first tick is immediate; for time 10 it ticks at
     * 0, 10, 20 minutes and so on. Ticks are produced on the io scheduler and delivered on the
     * main thread.
     */
    fun createCountDownTask(time: Long): Observable<String> {
        return Observable.interval(0, time, TimeUnit.MINUTES)
                .map({
                    ""
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Deletes all stored profiles and builds one from the first account of usrConn, after copying
     * feature settings from the current profile. usrConn must be non-null with at least one
     * account, or !! and first() throw. connSuccCount rises on every start, whether or not the
     * connection later succeeds.
     */
    private fun startLocalServer(usrConn: UsrConn?, checkAD: Boolean) {
        ProfileManager.clear()
        val item = Profile().apply {
            Core.currentProfile?.first?.copyFeatureSettingsTo(this)
            this.host = usrConn!!.ip
            this.method = usrConn.accounts.first().method
            this.remotePort = usrConn.accounts.first().port
            this.password = usrConn.accounts.first().secret
            this.name = usrConn.network_name
            AppProxyManager.applyToProfile(this)
        }
        ProfileManager.createProfile(item)
        // MODE_UDP turns UDP on for this profile; every other mode turns it off.
        if (connStateInfo.value!!.connMode == ConnectionInfo.MODE_UDP) {
            Log.e("VPN", "UDP = TRUE")
            item.udpdns = true
        } else {
            Log.e("VPN", "UDP = FALSE")
            item.udpdns = false
        }
        Core.switchProfile(item.id)
        Core.startService()
        startConnTime = System.currentTimeMillis()
        // The heartbeat starts 500 ms after the service start request.
        handler.postDelayed({ startHeartBeat() }, 500)
        AppPrefs.connSuccCount = AppPrefs.connSuccCount + 1
    }

    /**
     * Uses setValue, so it must be called on the main thread; observers get the same object back
     * with the new mode.
     */
    fun changeConnMode(mode: Int) {
        connStateInfo.value?.let {
            it.connMode = mode
            connStateInfo.value = it
        }
    }

    /**
     * Closes first, then reconnects 1 s later. DICT_CONN reconnects without waiting for an ad,
     * while FREE_CONN requests one again.
     */
    private fun switchConn(group: GroupItem?, connType: Int) {
        closeServer(true, false)
        handler.postDelayed({
            when (connType) {
                ConnectionInfo.DICT_CONN -> {
                    startConnection(group, autoSwitch = null, isFreqOverOfAD = false)
                }
                ConnectionInfo.FREE_CONN -> {
                    smartConn(isFreqOverOfAD = true)
                }
            }
        }, 1000)

    }

    /**
     * Stops the live timer before sending the final status 0 report, then sends the session event
     * with its duration in seconds and stops the device timer.
     */
    private fun closeFromServer(closeLocal: String?) {
        ssCountDownDisable?.dispose()
        ssCountDownDisable = null
        postHeartBeat(0)
        postConnEvent(0, closeLocal, connStateInfo.value?.connType == ConnectionInfo.DICT_CONN,
                (System.currentTimeMillis() - startConnTime) / 1000)
        countDownDisable?.dispose()
        countDownDisable = null
    }

    /**
     * Status values used here: 0 on close, 1 for an empty smart list and 3 for failures.
     */
    fun postConnEvent(status: Int, ip: String?, isChoiceConnection: Boolean, duration: Long) {
        EventReporter.sendConnEvent(status, ip, isChoiceConnection, duration)
    }

    override fun trafficPersisted(profileId: Long) {
        AppLogger.log("trafficPersisted")
        super<ShadowsocksConnection.Callback>.trafficPersisted(profileId)
    }

    /**
     * Every service state change goes through changeState.
     */
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        changeState(state)
    }


    /**
     * If the loader shows an ad, it connects at once. If not and the app is in the background, the
     * attempt ends idle without connecting. Otherwise it connects and opens the result page 200 ms
     * later. adReady is cleared on every path.
     */
    internal fun checkAD(state: UsrConn?, group: GroupItem?, isFreqOverOfAD: Boolean = true) {
        if (adDispatcher?.showAd(isFreqOverOfAD, Core.mainAty) == true) {
            performConn(state, group)
        } else {
            if (DeviceUtils.isInBackground(Core.app)) {
                postConnStatus(0)
                adReady.set(false)
                return
            }
            performConn(state, group)
            postToResult(true)
        }
        adReady.set(false)
    }

    /**
     * Same flow as checkAD for the smart path; performSmartConn gets isTimerOut true, so the
     * connection is marked FREE_CONN.
     */
    internal fun checkSmartAD(state: UsrConn?, isFreqOfAD: Boolean = true) {
        if (smartAdDispatcher?.showAd(isFreqOfAD, Core.mainAty) == true) {
            performSmartConn(state, isTimerOut = true)
        } else {
            AppLogger.log("[AD] ad ready and can not show ")
            if (DeviceUtils.isInBackground(Core.app)) {
                postConnStatus(0)
                adReady.set(false)
                return
            }
            performSmartConn(state, isTimerOut = true)
            postToResult(true)

        }
        adReady.set(false)
    }

    /**
     * Ignored while connecting; when already connected it switches to this group; a null group
     * falls back to smartConn. With isFreqOverOfAD false, the dispatcher connects once at least 2
     * s have passed since the start. Otherwise the connect waits for the ad to be ready.
     */
    fun startConnection(group: GroupItem?, autoSwitch: String? = null, isFreqOverOfAD: Boolean = true) {
        if (checkIsInConn()) {
            return
        }
        if (checkIsConned()) {
            switchConn(group, ConnectionInfo.DICT_CONN)
            return
        }
        if (group == null) {
            smartConn()
            return
        }
        connDispatcher = ConnStateDispatcher().apply { startTime = System.currentTimeMillis() }
        connType = ConnectionInfo.DICT_CONN
        postConnStatus(1)
        EventTracker.trackEvent("request_domain")
        if (isFreqOverOfAD) {
            requestConnAD()
        }
        connRequest = HandleErrorCallBack({ usrConn ->
            usrConn?.freeType = group.n_l
            group.ctn = usrConn?.ctn
            EventTracker.trackEvent("request_domain_successfully")
            if (!isFreqOverOfAD) {
                connDispatcher!!.needPost = {
                    performConn(usrConn, group)
                    LiveDataEventBus.post(TBMainEvent.EVENT_SHOW_RESULT_PAGE, true)
                }
                connDispatcher!!.endTime = System.currentTimeMillis()
            } else {
                if (adReady.get()) {
                    checkAD(usrConn, group)
                    adReady.set(false)
                } else {
                    val request = connRequest
                    GlobalScope.launch {
                        // Block until an ad callback marks the ad as ready, then continue on the main thread.
                        synchronized(lock) {
                            try {
                                while (!adReady.get()) {
                                    lock.wait()
                                }
                                // The coroutine thread only waits. The connect step is handed back
                                // to the main looper, unless interruptConn cancelled this request.
                                handler.post { if (request?.isDisposed == false) checkAD(usrConn, group, false) }
                            } catch (e: Exception) {
                                // An exception, such as an interrupted wait, ends the attempt
                                // idle.
                                postConnStatus(0)
                                adReady.set(false)
                            }
                        }
                    }
                }
            }
        }, { code, errMsg ->
            postConnEvent(3, "", true, 0L)
            postConnEvent(false)
            if (adReady.get()) {
                adDispatcher?.showAd(false, Core.mainAty)
                adReady.set(false)
            } else {
                adDispatcher?.showOrLoadDefault()
                adReady.set(false)
            }
            if (code == ApiStatus.OVER_TIME) {
                EventTracker.trackEvent("timeout")
            } else if (code == ApiStatus.DNS_ERROR) {
                EventTracker.trackEvent("DNS_resolution_error")
            }
            postConnStatus(0)
            if (code != ApiStatus.NO_AUTHORIZATION)
                UiHelper.showShortToast(Core.app.getString(R.string.conn_failed))

        }, false)
        // isFree is true only when n_l is 0.
        ServerRepository.connectChoice(n_id = group.n_id.toString(), group = "SA", subGroup = autoSwitch, extra = null, isFreeProxy = group.n_l == 0, callBack = connRequest!!)
    }

    /**
     * Both callbacks mark the ad ready and wake any waiting coroutine. The second also calls
     * interruptConn, which disposes the request, so the woken coroutine skips checkAD. The timer
     * opens the result page only when connected.
     */
    private fun requestConnAD() {
        adDispatcher = AdManager.AdLoader(2, Core.mainAty, { _, _ ->
            AppLogger.log("[AD]requestConnAD trigger!")
            adReady.set(true)
            synchronized(lock) {
                lock.notifyAll()
            }
        }, {
            adReady.set(true)
            synchronized(lock) {
                lock.notifyAll()
            }
            interruptConn()
        }, showLoading = false, reload = false, timer = {
            if (isConned()) {
                postToResult(true)
            }
        })
        adDispatcher?.start()
    }

    /**
     * Same handshake as requestConnAD for the smart path, storing its loader in smartAdDispatcher.
     */
    private fun requestSmartAD() {
        smartAdDispatcher = AdManager.AdLoader(2, Core.mainAty, { _, _ ->
            adReady.set(true)
            synchronized(lock) {
                lock.notifyAll()
            }
        }, {
            adReady.set(true)
            synchronized(lock) {
                lock.notifyAll()
            }
            interruptConn()
        }, showLoading = false, reload = false, timer = {
            if (isConned()) {
                postToResult(true)
            }
        })
        smartAdDispatcher?.start()
    }


    /**
     * Same guards as startConnection. A null list, an empty list or an error ends the attempt at
     * status 0.
     */
    fun smartConn(autoSwitch: String? = null, isFreqOverOfAD: Boolean = true) {
        if (checkIsInConn()) {
            return
        }
        if (checkIsConned()) {
            switchConn(null, ConnectionInfo.FREE_CONN)
            return
        }


        smartConnDispatcher = ConnStateDispatcher().apply { startTime = System.currentTimeMillis() }
        if (isFreqOverOfAD) {
            requestSmartAD()
        }
        connType = ConnectionInfo.FREE_CONN
        postConnStatus(1)
        EventTracker.trackEvent("request_domain")
        smartRequest = HandleErrorCallBack({
            // A non-empty list goes to ServerSelector. An empty list reports status 1 and a
            // null list reports status 3, and both end idle.
            if (it != null && it.isNotEmpty()) {
                smartChooser = ServerSelector()
                // Smart picks always get freeType 0.
                smartChooser!!.chooseBestServer(it) { conn ->
                    conn.freeType = 0
                    EventTracker.trackEvent("request_domain_successfully")
                    if (!isFreqOverOfAD) {
                        smartConnDispatcher!!.needPost = {
                            performSmartConn(conn, isTimerOut = false)
                            postToResult(true)
                        }
                        smartConnDispatcher!!.endTime = System.currentTimeMillis()
                    } else {
                        if (adReady.get()) {
                            AppLogger.log("[AD] ad ready ")
                            checkSmartAD(conn, false)
                        } else {
                            val request = smartRequest
                            GlobalScope.launch {
                                // Block until an ad callback marks the ad as ready, then continue on the main thread.
                                synchronized(lock) {
                                    try {
                                        while (!adReady.get()) {
                                            lock.wait()
                                        }
                                        handler.post { if (request?.isDisposed == false) checkSmartAD(conn, false) }
                                    } catch (e: Exception) {
                                        postConnStatus(0)
                                        adReady.set(false)
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (it != null && it.isEmpty()) {
                    postConnEvent(1, "", false, 0L)
                } else {
                    postConnEvent(3, "", false, 0L)
                }
                if (adReady.get()) {
                    smartAdDispatcher?.showAd(false, Core.mainAty)
                    adReady.set(false)
                } else {
                    smartAdDispatcher?.showOrLoadDefault()
                }
                postConnStatus(0)
            }
        }, { code, errMsg ->
            if (adReady.get()) {
                smartAdDispatcher?.showAd(false, Core.mainAty)
                adReady.set(false)
            } else {
                smartAdDispatcher?.showOrLoadDefault()
                adReady.set(false)
            }
            if (code == ApiStatus.OVER_TIME) {
                EventTracker.trackEvent("timeout")
            } else if (code == ApiStatus.DNS_ERROR) {
                EventTracker.trackEvent("DNS_resolution_error")
            }
            postConnStatus(0)
            if (code != ApiStatus.NO_AUTHORIZATION)
                UiHelper.showShortToast(Core.app.getString(R.string.conn_failed))


        }, false)
        ServerRepository.loadSmartConnections("SA", autoSwitch, callBack = smartRequest!!)
    }


    /**
     * Uses setValue, so it must run on the main thread; the waiting path gets there through
     * handler.post.
     */
    internal fun performConn(usrConn: UsrConn?, group: GroupItem?) {
        CoreServerManager.lastConn = group
        CoreServerManager.connStateInfo.value = CoreServerManager.connStateInfo.value?.apply {
            this.currentUsrConn = usrConn
            this.currentItem = group
            this.connType = ConnectionInfo.DICT_CONN
        }
        startLocalServer(usrConn, true)
    }

    /**
     * Uses postValue, but the mutation runs right away. A stored item matching network_id is
     * refreshed with name, ctn and saved ping (0 if none) and saved again. Otherwise a placeholder
     * with g_id -1 and ping -1 is built. usrConn must be non-null.
     */
    internal fun performSmartConn(usrConn: UsrConn?, isTimerOut: Boolean = false) {
        CoreServerManager.connStateInfo.postValue(CoreServerManager.connStateInfo.value?.apply info@{
            this.currentUsrConn = usrConn
            AppPrefs.setLastSmart(usrConn!!.ip)
            CoreDao.groupItemDao().getGroupItemByID(usrConn.network_id)?.apply {
                this.n_n_m = usrConn.network_name
                this.ctn = usrConn.ctn
                this.ping = CoreDao.pingDao().findByNid(n_id)?.tms ?: 0L
                this@info.currentItem = this
                CoreDao.groupItemDao().saveGroupItem(this)
            } ?: run {
                this.currentItem = GroupItem(g_id = -1, n_n = usrConn.network_name,
                        n_id = usrConn.network_id, n_r = 0, n_i = usrConn.network_icon, n_n_m = usrConn.network_name, ip_list = listOf(usrConn.ip),
                        id = 0, n_l = usrConn.freeType, ctn = usrConn.ctn).apply { ping = -1 }
            }
            CoreServerManager.lastConn = this.currentItem
            // FREE_CONN marks the ad path (isTimerOut true); SMART_CONN the path without an ad.
            this.connType = if (isTimerOut) ConnectionInfo.FREE_CONN else ConnectionInfo.SMART_CONN
        })
        startLocalServer(usrConn, !isTimerOut)
    }


    /**
     * While disconnecting it only shows the disconnect ad. It acts only while connecting: it
     * disposes both requests, stops the chooser and dispatchers, shows the default ads and posts
     * 0.
     */
    fun interruptConn() {
        if (checkIsInDissconn()) {
            disconnDispatcher?.showOrLoadDefault()
        }
        if (!checkIsInConn()) {
            return
        }
        connRequest?.dispose()
        smartRequest?.dispose()
        smartChooser?.interrupted = true
        connDispatcher?.interrupt()
        smartConnDispatcher?.interrupt()
        adDispatcher?.showOrLoadDefault()
        smartAdDispatcher?.showOrLoadDefault()

        if (checkIsConned()) {
            closeServer(false, false)
        }
        postConnStatus(0)
    }

    /**
     * Clears all notifications, stops the service and unregisters the receiver.
     */
    fun clear() {
        Core.notification.cancelAll()
        cancelConnection()
        cancelNotify()
    }

    private fun postEvent() {
        EventReporter.sendEvent()
    }


    /**
     * Startup hook: sends the pending event and checks for an update.
     */
    override fun onLoad() {
        postEvent()
        checkUpdate()
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        try {
            AppLogger.log("onServiceConnected")
            // The service state is an index into BaseService.State.values(). An out-of-range
            // index throws, which is treated as Stopped and stops the service.
            changeState(BaseService.State.values()[service.getState()])
        } catch (e1: Exception) {
            changeState(BaseService.State.Stopped)
            Core.stopService()
        }
    }

    /**
     * Runs on the binder side, hence postValue.
     */
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        AppLogger.log("trafficUpdated $stats")
        trafficUpdateEvent.postValue(stats)
    }

    override fun onServiceDisconnected() {
        super<ShadowsocksConnection.Callback>.onServiceDisconnected()
    }

    override fun onBinderDied() {
        super<ShadowsocksConnection.Callback>.onBinderDied()
    }

    /**
     * Success passes true with the result; any error passes false and null.
     */
    fun requestOps(listener: (Boolean, Ops?) -> Unit) {
        ServerRepository.loadOps(HandleErrorCallBack({
            listener(true, it)
        }, { _, _ ->
            listener(false, null)
        }, false))
    }

    fun loadNoticeFormServer(loadListen: (success: Boolean, notices: List<NoticeItem?>?) -> Unit) {
        ServerRepository.loadNotices(HandleErrorCallBack({
            loadListen(true, it)
        }, { _, _ ->
            loadListen(false, null)
        }, false))
    }

    /**
     * Delays a connect step so that at least MIN_TIME_DASH passes after startTime. needPost must
     * be set before endTime, since assigning endTime dispatches. Example: startTime 1000, endTime
     * 1500, a 500 ms gap, so needPost runs 1500 ms later; endTime 3500 runs it at once.
     */
    class ConnStateDispatcher {
        var startTime: Long = 0
        var endTime: Long = 0
            set(value) {
                field = value
                if (isInterrupt) return
                if ((value - startTime) < MIN_TIME_DASH) {
                    dispatchDelay()
                } else {
                    needPost?.invoke()
                }
            }
        var needPost: (() -> Unit)? = null
        /**
         * Reads needPost when it runs, so the lambda assigned last is the one invoked.
         */
        var task = Runnable {
            needPost?.invoke()
        }
        private var isInterrupt = false

        private fun dispatchDelay() {
            if (isInterrupt) return
            handler.postDelayed(task, MIN_TIME_DASH - (endTime - startTime))
        }

        /**
         * Blocks later dispatches and removes a task that is waiting; a task that has already run
         * is not undone.
         */
        fun interrupt() {
            isInterrupt = true
            handler.removeCallbacks(task)
        }

    }
}
