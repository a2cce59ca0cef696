package app.event

import app.util2.RxTimers
import com.orhanobut.logger.Logger
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback
import java.io.IOException

/**
 * HTTP callback for the launch event.
 *
 * When the request fails or the response code is not 200, the launch event
 * is sent again after a delay.
 */
class EventCallback : Callback {

    /**
     * A failed request schedules one launch-event resend after 10,000 ms and stores its handle in
     * EventReporter.
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger.d("postEvent Failed -> ${e.message}")
        EventReporter.setEventListener(
            RxTimers.delayOnce(10_000L).subscribe {
                retryEventFailure(it)
            }
        )
    }

    override fun onResponse(call: Call, response: Response) {
        Logger.d(
            "postEvent Success -> \n request:${call.request()} \nCode ${response.code} "
            + "response->${response.body?.string() ?: "null"} ! "
        )
        // Any status other than 200 is retried exactly like a failure.
        if (response.code != 200) {
            EventReporter.setEventListener(
                RxTimers.delayOnce(10_000L).subscribe {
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
