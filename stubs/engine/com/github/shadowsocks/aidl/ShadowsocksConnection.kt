// Stand-in for the VPN engine's service connection (com.github.shadowsocks, no published
// artifact): binding registers the callback with Core, which reports every state change to it.
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

/**
 * No binder dies here, so listenForDeath changes nothing.
 */
class ShadowsocksConnection(listenForDeath: Boolean) {

    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats)
        fun trafficPersisted(profileId: Long) {}
        fun onServiceConnected(service: IShadowsocksService) {}
        fun onServiceDisconnected() {}
        fun onBinderDied() {}
    }

    /**
     * Milliseconds between traffic reports asked for by the caller; Core reports once a second.
     */
    var bandwidthTimeout = 0L

    /**
     * The service answers on the main looper, as a bound service would, with the engine's
     * current state.
     */
    fun connect(context: Context, callback: Callback) {
        Core.callbacks.add(callback)
        Handler(Looper.getMainLooper()).post {
            callback.onServiceConnected(object : IShadowsocksService {
                override fun getState(): Int = Core.state.ordinal
            })
        }
    }
}
