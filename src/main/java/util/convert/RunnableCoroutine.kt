package util.convert

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine block that runs the given runnable.
 */
fun runRunnable(runnable: Runnable): suspend CoroutineScope.() -> Unit = {
    runnable.run()
}
