/*
 * Launches the app cold and checks four things: the splash shows "Loading...", it finishes once
 * main is on top, the backend saw both paths, and the first event carries the platform version.
 */
package com.snail.main

import android.os.Build
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.host.AppDriver

class ColdStartTest : AppTest() {
    @Test
    fun launcherShowsSplashThenMain() {
        val splash = driver.launch()
        assertTrue(splash is SplashAty)
        assertTrue(AppDriver.texts(splash.window.decorView).any { it.startsWith("Loading...") })
        waitFor(MainActivity::class.java)
        assertTrue(splash.isFinishing)
        assertTrue(backend.requests().any { it.path == "/api/v1/op/" })
        assertTrue(backend.requests().any { it.path == "/api/v1/sda/" })
        // the launch event names the platform version under its field
        assertTrue(driver.runUntil({ backend.events().isNotEmpty() }, 5000))
        // Each event is a JSON array; the first object of the first one must hold
        // Build.VERSION.RELEASE under "platVer".
        assertEquals(Build.VERSION.RELEASE, JSONArray(backend.events().first()).getJSONObject(0)["platVer"])
    }
}
