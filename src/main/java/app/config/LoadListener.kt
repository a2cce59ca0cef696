/*
 * Callback interface notified when a load starts, succeeds or fails.
 */
package app.config

interface LoadListener {

    fun onLoadStart(): Unit

    fun onLoadSuccess(): Unit

    fun onLoadFailure(): Unit

}
