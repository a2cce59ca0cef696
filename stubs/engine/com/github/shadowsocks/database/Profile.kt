// Stand-in for the VPN engine's server profile (com.github.shadowsocks, no published artifact).
package com.github.shadowsocks.database

class Profile {
    var id = 0L
    var name: String? = null
    var host = ""
    var remotePort = 0
    var password = ""
    var method = ""
    var udpdns = false
    var proxyHostName = ""
    var proxyPassword = ""
    var proxiedApps = ""

    /**
     * Copies what is not tied to one server: UDP and the per-app proxy settings.
     */
    fun copyFeatureSettingsTo(profile: Profile) {
        profile.udpdns = udpdns
        profile.proxyHostName = proxyHostName
        profile.proxyPassword = proxyPassword
        profile.proxiedApps = proxiedApps
    }
}
