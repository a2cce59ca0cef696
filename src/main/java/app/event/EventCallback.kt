package app.event

import app.util2.RxTimers
import e.g.a.g_2
import j.a1
import j.h_2
import j.i_2
import java.io.IOException

/**
 * HTTP callback for the launch event.
 *
 * When the request fails or the response code is not 200, the launch event
 * is sent again after a delay.
 */
class EventCallback : i_2 {

    /**
     * A failed request schedules one launch-event resend after 10,000 ms and stores its handle in
     * EventReporter.
     */
    override fun onFailure(call: h_2, e: IOException) {
        g_2.b("postEvent Failed -> ${e.message}")
        EventReporter.setEventListener(
            RxTimers.delayOnce(10_000L).q {
                retryEventFailure(it)
            }
        )
    }

    override fun onResponse(call: h_2, response: a1) {
        g_2.b(
            "postEvent Success -> \n request:${call.e()} \nCode ${response.e()} "
            + "response->${response.c()?.k() ?: "null"} ! "
        )
        // Any status other than 200 is retried exactly like a failure.
        if (response.e() != 200) {
            EventReporter.setEventListener(
                RxTimers.delayOnce(10_000L).q {
                    retryEventResponse(it)
                }
            )
        }
    }

    companion object {
        /**
         * Sends the launch event again after a failed request.
         */
        @JvmStatic
        fun retryEventFailure(t: Int?) {
            // The resend rebuilds the whole body, so opId and localTs differ from the first
            // attempt.
            EventReporter.sendEvent()
        }

        /**
         * Sends the launch event again after a response code other than 200.
         */
        @JvmStatic
        fun retryEventResponse(t: Int?) {
            EventReporter.sendEvent()
        }
    }
}
