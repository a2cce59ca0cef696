package app.event

import com.github.shadowsocks.Core
import com.google.firebase.analytics.FirebaseAnalytics
import com.orhanobut.logger.Logger

/**
 * Event tracking facade.
 *
 * Holds the [EventSink] used for all events and exposes:
 *   - [trackEvent]       → logs an analytics event through the sink
 *   - [setUserProperty]  → sets a Firebase user property
 */
object EventTracker {

    /** Must be set through [setEventSink] before [trackEvent] is called. */
    private lateinit var eventUploader: EventSink

    /**
     * Set the sink to use for all subsequent event logging calls.
     */
    fun setEventSink(sink: EventSink) {
        // eventUploader is lateinit, so trackEvent throws UninitializedPropertyAccessException
        // until this has been called once. Later calls replace the sink.
        eventUploader = sink
    }

    /**
     * Log an analytics event, optionally with a single string parameter.
     *
     * @param event      name of the event to log
     * @param eventKey   optional parameter key (null → no parameters)
     * @param eventValue parameter value string (used when [eventKey] is non-null)
     */
    fun trackEvent(event: String, eventKey: String? = null, eventValue: String? = null) {
        eventUploader.logEvent(event, eventKey, eventValue)
    }

    /**
     * Set a persistent Firebase user property.
     *
     * @param propertyName  name of the user property
     * @param propertyValue string value of the property
     */
    fun setUserProperty(propertyName: String, propertyValue: String?) {
        Logger.d("[EVENT]Firebase Property key:$propertyName value:$propertyValue")
        eventUploader.setUserProperty(propertyName, propertyValue)
    }
}
