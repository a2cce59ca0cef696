/*
 * Orders URLs by host, then port, then file, then protocol, with null URLs last.
 */
package app.util

import java.net.URL

object UrlComparator : ObjectComparator<URL>() {

    private val COMPARATOR = compareBy(URL::getHost, URL::getPort, URL::getFile, URL::getProtocol)

    override fun compareNonNull(oldItem: URL, newItem: URL): Int = COMPARATOR.compare(oldItem, newItem)

}
