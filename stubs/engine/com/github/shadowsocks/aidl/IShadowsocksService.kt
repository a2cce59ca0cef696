// Stand-in for the VPN engine's service binder (com.github.shadowsocks, no published artifact).
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    /**
     * The ordinal of the engine's BaseService.State.
     */
    fun getState(): Int
}
