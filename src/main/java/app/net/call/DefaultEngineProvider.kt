/*
 * Lazy initializer for ApiEngine.engineLazy that returns the HttpClientFactory object itself.
 */
package app.net.call

import app.net.HttpClientFactory

object DefaultEngineProvider : (() -> HttpClientFactory) {
    override fun invoke(): HttpClientFactory {
        return HttpClientFactory
    }
}
