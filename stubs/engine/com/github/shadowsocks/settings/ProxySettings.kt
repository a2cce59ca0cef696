// Stand-in for the VPN engine's per-app proxy settings (com.github.shadowsocks, no published
// artifact): values kept in the "proxy_settings" SharedPreferences, empty until set there.
package com.github.shadowsocks.settings

import android.content.Context
import com.github.shadowsocks.Core

object ProxySettings {
    private val prefs get() = Core.app.getSharedPreferences("proxy_settings", Context.MODE_PRIVATE)

    fun host(): String = prefs.getString("proxyHost", "")!!

    fun password(): String = prefs.getString("proxyPassword", "")!!

    /**
     * One package name per line.
     */
    fun proxiedApps(): String = prefs.getString("proxiedApps", "")!!
}
