/*
 * Keeps two synchronized lazy values: the service from ApiCreator, cast unchecked to API on read,
 * and the shared HttpClientFactory.
 */
package app.net.call

import app.net.HttpClientFactory

/**
 * 懒加载接口实例与 [HttpClientFactory]
 */
abstract class ApiEngine<API>(apiClazz: Class<API>) {

    val apiLazy = lazy(ApiCreator(apiClazz))

    val engineLazy = lazy(DefaultEngineProvider)

    open val api: API
        get() = apiLazy.value as API

    open val engine: HttpClientFactory
        get() = engineLazy.value
}
