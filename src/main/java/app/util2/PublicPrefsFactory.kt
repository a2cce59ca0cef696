/*
 * Supplies the private SharedPreferences file tb_public from Core.app, shaped as a function so
 * AppPrefs can pass it straight to lazy.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences
import com.github.shadowsocks.Core

/**
 * 公共SharedPreferences工厂
 */
object PublicPrefsFactory : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return Core.app.getSharedPreferences("tb_public", Context.MODE_PRIVATE)
    }
}
