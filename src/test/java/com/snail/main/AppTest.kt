/*
 * The base of the app tests. It starts one backend server per test class and publishes its base
 * URL as the "snail.backend" system property before any test runs. Each test instance drives the
 * app with its own AppDriver, and waitFor polls that driver's top activity.
 */
package com.snail.main

import android.app.Activity
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.BackendServer
import stub.host.AppDriver

/** Runs the app from its launcher against the backend stand-in, as the start command does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        lateinit var backend: BackendServer

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend = BackendServer.start(0)
            System.setProperty("snail.backend", backend.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.stop()
    }

    val driver = AppDriver()

    /**
     * Fails with the class name if that activity is not on top within millis (20 s by default),
     * and otherwise returns the top activity cast to it.
     */
    fun <T : Activity> waitFor(cls: Class<T>, millis: Long = 20000): T {
        assertTrue("${cls.simpleName} not reached", driver.runUntil({ cls.isInstance(driver.top()) }, millis))
        return cls.cast(driver.top())
    }

    fun launchToMain(): MainActivity {
        driver.launch()
        return waitFor(MainActivity::class.java)
    }
}
