// Stand-in for the VPN engine's service-mode setting (no published artifact).
package app.service.core.prefs.store

object ServiceSettings {
    /**
     * Stand-in only: the engine's mode, "vpn" (a VPN service) unless a test sets another, such as
     * "proxy" (a local proxy, no VPN consent needed).
     */
    @JvmField
    var mode = "vpn"

    fun serviceMode(): String = mode
}
