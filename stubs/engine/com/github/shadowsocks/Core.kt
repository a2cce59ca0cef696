// Stand-in for the VPN engine's core (com.github.shadowsocks, no published artifact): it keeps the
// app and its system services, the selected profile and the engine state, and reports starts and
// stops to the bound connections. No packets flow here, so traffic is always zero.
package com.github.shadowsocks

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.work.Configuration
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import java.security.SecureRandom
import kotlin.reflect.KClass

object Core {
    lateinit var app: Application
    var mainAty: Activity? = null
    var currentTopAty: Activity? = null

    val packageInfo: PackageInfo by lazy { app.packageManager.getPackageInfo(app.packageName, 0) }
    val appVersionName: String get() = packageInfo.versionName
    val connectivity by lazy { app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
    val notification by lazy { app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }

    /**
     * The API's salt: 32 random letters and digits, made on first use and kept for the install.
     */
    val publicRequestKey: String by lazy {
        val prefs = app.getSharedPreferences("engine", Context.MODE_PRIVATE)
        prefs.getString("publicRequestKey", null) ?: SecureRandom().let { random ->
            val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            String(CharArray(32) { chars[random.nextInt(chars.size)] })
        }.also { prefs.edit().putString("publicRequestKey", it).apply() }
    }

    /**
     * The selected profile (first); the engine has no second one.
     */
    val currentProfile: Pair<Profile, Profile?>?
        get() = ProfileManager.getProfile(selectedId)?.let { Pair(it, null) }

    internal val callbacks = mutableListOf<ShadowsocksConnection.Callback>()
    internal var state = BaseService.State.Idle
        private set
    private var selectedId = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val trafficTick = object : Runnable {
        override fun run() {
            callbacks.toList().forEach { it.trafficUpdated(selectedId, TrafficStats()) }
            handler.postDelayed(this, 1000)
        }
    }

    fun init(app: Application, configureClass: KClass<out Activity>) {
        this.app = app
    }

    /**
     * The engine posts no notification here, so it has no channels to update.
     */
    fun updateNotificationChannels() {}

    fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    fun switchProfile(id: Long) {
        selectedId = id
    }

    /**
     * Reports Connecting, then Connected, each from the main looper.
     */
    fun startService() {
        handler.post { changeState(BaseService.State.Connecting) }
        handler.post { changeState(BaseService.State.Connected) }
    }

    /**
     * Reports Stopping, then Stopped, each from the main looper.
     */
    fun stopService() {
        handler.post { changeState(BaseService.State.Stopping) }
        handler.post { changeState(BaseService.State.Stopped) }
    }

    /**
     * Traffic is reported once a second while connected, and stops with any other state.
     */
    private fun changeState(state: BaseService.State) {
        this.state = state
        val name = currentProfile?.first?.name
        callbacks.toList().forEach { it.stateChanged(state, name, null) }
        handler.removeCallbacks(trafficTick)
        if (state == BaseService.State.Connected) {
            handler.postDelayed(trafficTick, 1000)
        }
    }
}
