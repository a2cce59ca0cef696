/*
 * UI helpers callable from anywhere: one opens this package's store page, and others show toasts
 * with the application context. When a toast is requested off the main thread, the call moves
 * there through a lazily created main-looper Handler.
 */
package app.util2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.github.shadowsocks.Core

object UiHelper {
    /**
     * Created on first use and bound to the main looper, whichever thread touches it first.
     */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * First aims the intent at the store app's package. If starting it throws, for example because
     * no matching activity exists, the same page is opened without a package so any app able to
     * view it can handle it.
     */
    fun openPlayStore(activity: Activity) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
            intent.setPackage("com.android.vending")
            activity.startActivity(intent)
        } catch (ex: Exception) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
            activity.startActivity(intent)
        }
    }

    fun showLongToast(message: String) = showToastSafely(message, true)

    fun showShortToast(message: String) = showToastSafely(message, false)

    private fun showToastSafely(message: String, isLong: Boolean) {
        // Off the main thread the toast is posted to mainHandler, so it appears after this method
        // returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { showToastOnMain(message, isLong) }
        } else {
            Toast.makeText(Core.app, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    private fun showToastOnMain(message: String, isLong: Boolean) {
        Toast.makeText(Core.app, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
