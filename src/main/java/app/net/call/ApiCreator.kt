/*
 * Builds a service instance for the given class through HttpClientFactory when invoked.
 */
package app.net.call

import app.net.HttpClientFactory

class ApiCreator(private val apiClass: Class<*>) : (() -> Any?) {
    override fun invoke(): Any? {
        return HttpClientFactory.createService(apiClass)
    }

}
