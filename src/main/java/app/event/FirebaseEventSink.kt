package app.event

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * [EventSink] backed by [FirebaseAnalytics].
 */
class FirebaseEventSink(context: Context) : EventSink {

    // FirebaseAnalytics instance obtained from the given context.
    private val firebase: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Log an event.
     *
     * When [paramName] is non-null a [Bundle] is built with the key/value pair and
     * passed to [logEventBundle]; otherwise the event is logged without parameters.
     */
    override fun logEvent(key: String, paramName: String?, paramValue: String?) {
        // A null paramName logs the event with no bundle. A non-null name with a null value is
        // still put into the bundle as a null string.
        if (paramName != null) {
            val bundle = Bundle()
            bundle.putString(paramName, paramValue)
            logEventBundle(key, bundle)
        } else {
            firebase.logEvent(key, null)
        }
    }

    /**
     * Logs the event with the given parameters.
     */
    fun logEventBundle(key: String, bundle: Bundle?) {
        firebase.logEvent(key, bundle)
    }

    override fun setUserProperty(name: String, value: String?) {
        firebase.setUserProperty(name, value)
    }
}
