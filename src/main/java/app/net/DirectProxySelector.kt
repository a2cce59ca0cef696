/*
 * A ProxySelector that answers every URI with the single entry Proxy.NO_PROXY, so connections go
 * direct, and that ignores failure reports.
 */
package app.net

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.Collections

class DirectProxySelector : ProxySelector() {
    override fun connectFailed(uri: URI?, address: SocketAddress?, ioe: IOException?) {
        // Ignored
    }

    override fun select(uri: URI?): List<Proxy> {
        return Collections.singletonList(Proxy.NO_PROXY)
    }
}
