/*
 * Receives the proxy and bypass flags from ProxyConfig.build and can only be constructed within
 * its own module.
 */
package app.config

class ProxyConfigBuilder internal constructor() {

    fun setProxyEnabled(proxyEnabled: Boolean?) {
        // Does nothing
    }

    fun setBypassEnabled(bypassEnabled: Boolean?) {
        // Does nothing
    }

}
