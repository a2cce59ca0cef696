package app.util

import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.net.HttpURLConnection

/**
 * Cancellation handler that disconnects the connection, on an IO thread before Android O.
 */
class CancelDisconnectHandler(private val connection: HttpURLConnection) : (Throwable?) -> Unit {

    /**
     * The cause is ignored, so cancellation and failure both disconnect the same way.
     */
    override fun invoke(cause: Throwable?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connection.disconnect()
        } else GlobalScope.launch(Dispatchers.IO) { connection.disconnect() }
    }
}
