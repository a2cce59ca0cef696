package app.event

/**
 * Sink interface for analytics event logging.
 *
 * The production implementation is [FirebaseEventSink].
 */
interface EventSink {
    /**
     * Log an analytics event.
     *
     * @param key        event name
     * @param paramName  parameter key name, may be null to send the event with no params
     * @param paramValue parameter value string (only used when [paramName] != null)
     */
    fun logEvent(key: String, paramName: String?, paramValue: String?)

    /** Set a persistent user property. */
    fun setUserProperty(name: String, value: String?)
}
