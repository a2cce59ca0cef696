/*
 * A mutable data class; equality and hashCode compare both fields.
 */
package model.event

data class SmartConnectionEvent(
        var connType: Int,
        var isForceConn: Boolean
)
