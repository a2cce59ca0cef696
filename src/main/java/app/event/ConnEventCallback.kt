package app.event

import app.util2.RxTimers
import e.g.a.g_2
import j.a1
import j.h_2
import j.i_2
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
    private val isSmartConnection: Boolean,
    private val useDuration: Long,
) : i_2 {

    /**
     * A failed request schedules one resend of the same four values after 10,000 ms. The new
     * handle replaces whatever connection retry EventReporter held before.
     */
    override fun onFailure(call: h_2, e: IOException) {
        g_2.b("NET", "postCONNEvent Failed -> ${e.message}")
        EventReporter.setConnListener(
            RxTimers.delayOnce(10_000L).q {
                retryConnEventFailure(
                    resultCode, target, isSmartConnection, useDuration, it
                )
            }
        )
    }

    override fun onResponse(call: h_2, response: a1) {
        g_2.b(
            "postCONNEvent Success -> \n request:${call.e()} \nCode ${response.e()} "
            + "response->${response.c()?.k() ?: "null"} ! "
        )
        // Only status 200 counts as delivered. Any other code, including other 2xx codes, gets the
        // same delayed resend as a failure.
        if (response.e() != 200) {
            EventReporter.setConnListener(
                RxTimers.delayOnce(10_000L).q {
                    retryConnEventResponse(
                        resultCode, target, isSmartConnection, useDuration, it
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
            isSmartConnection: Boolean,
            useDuration: Long,
            ignored: Int?,
        ) {
            // The Int? from the timer is ignored. The resend goes through sendConnEvent, so it
            // also moves to the next domain.
            EventReporter.sendConnEvent(resultCode, target, isSmartConnection, useDuration)
        }

        /**
         * Sends the connection event again after a response code other than 200.
         */
        @JvmStatic
        fun retryConnEventResponse(
            resultCode: Int,
            target: String?,
            isSmartConnection: Boolean,
            useDuration: Long,
            ignored: Int?,
        ) {
            EventReporter.sendConnEvent(resultCode, target, isSmartConnection, useDuration)
        }
    }
}
