/*
 * Runs block on the connection and completes the continuation with its value, or with any
 * Throwable it throws, so the suspended caller resumes either way.
 */
package app.util

import kotlinx.coroutines.CancellableContinuation
import java.net.HttpURLConnection
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun <T> runUseCancellable(continuation: CancellableContinuation<T>,
                                  block: suspend (HttpURLConnection) -> T,
                                  connection: HttpURLConnection) {
    try {
        continuation.resume(block(connection))
    } catch (t: Throwable) {
        continuation.resumeWithException(t)
    }
}
