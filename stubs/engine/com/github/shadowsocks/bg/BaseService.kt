// Stand-in for the VPN engine's service (com.github.shadowsocks, no published artifact):
// only the service states its callers read.
package com.github.shadowsocks.bg

object BaseService {
    /**
     * The ordinal is what IShadowsocksService.getState() answers.
     */
    enum class State {
        Idle,
        Connecting,
        Connected,
        Stopping,
        Stopped,
    }
}
