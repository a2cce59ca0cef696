/*
 * Wraps one installed app's ApplicationInfo for the proxy app list. The label is loaded once at
 * construction, while the icon and uid are read from the info on every access.
 */
package com.snail.conf.model

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

class ProxiedApp(val pm: PackageManager,
                          val appInfo: ApplicationInfo,
                          val packageName: String) {
    val name = appInfo.loadLabel(pm)
    val icon : Drawable get() = appInfo.loadIcon(pm)
    val uid : Int get()=appInfo.uid

    override fun toString(): String {
        return "name:$name \n"
    }
}
