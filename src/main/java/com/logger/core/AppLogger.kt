package com.logger.core

import com.orhanobut.logger.LogAdapter
import com.orhanobut.logger.Logger

/** The app's log entry point over the logger library; App adds the console and CSV file adapters. */
object AppLogger {
    fun addAdapter(adapter: LogAdapter) = Logger.addLogAdapter(adapter)

    fun log(message: String) = Logger.d(message)

    fun info(message: String) = Logger.i(message)

    fun error(throwable: Throwable?, message: String) = Logger.e(throwable, message)
}
