/*
 * Holds nullable proxy and bypass flags, with proxy on and bypass off by default, and build copies
 * both flags into a new ProxyConfigBuilder.
 */
package app.config

open class ProxyConfig {

    private var proxyEnabled : Boolean? = true
    private var bypassEnabled : Boolean? = false

    fun getProxyEnabled(): Boolean? {
        return proxyEnabled
    }

    fun getBypassEnabled(): Boolean? {
        return bypassEnabled
    }

    fun build(): ProxyConfigBuilder {
        val builder = ProxyConfigBuilder()
        builder.setBypassEnabled(getBypassEnabled())
        builder.setProxyEnabled(getProxyEnabled())
        return builder
    }

}
