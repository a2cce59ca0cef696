/*
 * Marks the owner loaded, then passes false and the dispatcher to its postCallback and posts a
 * connection event.
 */
package app.ads

import com.snail.main.AdManager

internal class ConnCallbackTask(
    private val owner: AdManager.AdLoader,
    private val dispatcher: AdManager.AdLoader,
) : Runnable {
    override fun run() {
        owner.setLoaded(true)
        owner.postCallback.invoke(false, dispatcher)
        AdManager.postConnEvent(owner.type, false)
    }
}
