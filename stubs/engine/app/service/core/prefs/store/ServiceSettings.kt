// Stand-in for the VPN engine's service-mode setting (no published artifact).
package app.service.core.prefs.store

object ServiceSettings {
    /**
     * The engine runs as a VPN service.
     */
    fun serviceMode(): String = "vpn"
}
