/*
 * Base for API classes; inherits a lazily built service and factory from ApiEngine.
 */
package app.net.base

import app.net.call.ApiEngine

abstract class BaseApi<API>(apiClazz: Class<API>) : ApiEngine<API>(apiClazz)
