/*
 * Looks up InetAddress's hidden parseNumericAddress(String) method by reflection and makes it
 * accessible, repeating the lookup on each invoke.
 */
package app.util

import android.annotation.SuppressLint
import java.lang.reflect.Method
import java.net.InetAddress

object NumericAddressMethod : () -> Method {

    @SuppressLint("SoonBlockedPrivateApi")
    override fun invoke() = InetAddress::class.java.getDeclaredMethod("parseNumericAddress", String::class.java).apply {
        isAccessible = true
    }

}
