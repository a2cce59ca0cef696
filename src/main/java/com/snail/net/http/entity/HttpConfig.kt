/*
 * Holds mutable, process-wide HTTP settings: base URL, read and write timeouts in milliseconds, a
 * debug flag and extra interceptors.
 */
package com.snail.net.http.entity

import okhttp3.Interceptor

object HttpConfig {
    var BASE_URL = "https://api.service.example/"
    var READ_TIME_OUT: Long = 10 * 1000
    var WRITE_TIME_OUT: Long = 10 * 1000
    var DEBUG: Boolean = true

    var bizInterceptors: List<Interceptor>? = null
}
