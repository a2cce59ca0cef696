package app.event

import app.util2.RxTimers
import com.orhanobut.logger.Logger
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback
import java.io.IOException

/**
 * HTTP callback for a connection event.
 *
 * When the request fails or the response code is not 200, the same event is
 * sent again after a delay.
 */
class ConnEventCallback(
    private val resultCode: Int,
    private val target: String?,
    private val isChoiceConnection: Boolean,
    private val useDuration: Long,
) : Callback {

    /**
     * A failed request schedules one resend of the same four values after 10,000 ms. The new
     * handle replaces whatever connection retry EventReporter held before.
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger.d("NET", "postCONNEvent Failed -> ${e.message}")
        EventReporter.setConnListener(
            RxTimers.delayOnce(10_000L).subscribe {
                retryConnEventFailure(
                    resultCode, target, isChoiceConnection, useDuration, it
                )
            }
        )
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d(
            "postCONNEvent Success -> \n request:${call.request()} \nCode ${response.code} "
            + "response->${response.body?.string() ?: "null"} ! "
        )
        // Only status 200 counts as delivered. Any other code, including other 2xx codes, gets the
        // same delayed resend as a failure.
        if (response.code != 200) {
            EventReporter.setConnListener(
                RxTimers.delayOnce(10_000L).subscribe {
                    retryConnEventResponse(
                        resultCode, target, isChoiceConnection, useDuration, it
                    )
                }
            )
        }
    }

    companion object {
        /**
         * Sends the connection event again after a failed request.
         */
        @JvmStatic
        fun retryConnEventFailure(
            resultCode: Int,
            target: String?,
            isChoiceConnection: Boolean,
            useDuration: Long,
            ignored: Int?,
        ) {
            // The Int? from the timer is ignored. The resend goes through sendConnEvent, so it
            // also moves to the next domain.
            EventReporter.sendConnEvent(resultCode, target, isChoiceConnection, useDuration)
        }

        /**
         * Sends the connection event again after a response code other than 200.
         */
        @JvmStatic
        fun retryConnEventResponse(
            resultCode: Int,
            target: String?,
            isChoiceConnection: Boolean,
            useDuration: Long,
            ignored: Int?,
        ) {
            EventReporter.sendConnEvent(resultCode, target, isChoiceConnection, useDuration)
        }
    }
}
