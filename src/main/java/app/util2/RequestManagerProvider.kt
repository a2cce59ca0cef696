/*
 * Returns a Glide RequestManager for the activity, or null once the activity is destroyed, so
 * callers can skip the load.
 */
package app.util2

import android.app.Activity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object RequestManagerProvider {
    fun getRequestManager(context: Activity): RequestManager? {
        return if (context.isDestroyed) null else Glide.with(context)
    }
}
