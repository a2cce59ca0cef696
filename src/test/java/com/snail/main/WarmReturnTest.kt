package com.snail.main

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Coming back after more than 2 s away re-shows the splash over the current screen (App.ActivityTracker). */
class WarmReturnTest : AppTest() {
    /** The user leaves the app (home), [away] passes, and the user comes back to [screen]. */
    private fun leaveAndReturn(screen: Activity, away: () -> Unit) {
        val c = driver.screens.last { it.get() === screen }
        c.pause().stop()
        away()
        c.restart().resume()
    }

    @Test
    fun returnAfterTwoSecondsShowsHotSplashThatLeavesTheScreenOnTop() {
        val main = launchToMain()
        driver.run(1000)
        leaveAndReturn(main) { driver.run(2500) }
        val splash = waitFor(SplashAty::class.java, 3000)
        assertTrue(splash.intent.getBooleanExtra("isHot", false))
        assertTrue(driver.runUntil({ driver.top() === main }, 15000))
        assertTrue(splash.isFinishing)
        assertEquals(1, driver.screens.count { it.get() is MainActivity })
    }

    @Test
    fun noSplashWithinTwoSecondsOrUnderAnAdWindow() {
        val main = launchToMain()
        driver.run(1000)
        leaveAndReturn(main) { driver.run(1000) }
        driver.run(1000)
        assertSame(main, driver.top())

        leaveAndReturn(main) {
            driver.run(2500)
            AdManager.hasADWindow = true
        }
        AdManager.hasADWindow = false
        driver.run(1000)
        assertSame(main, driver.top())
    }
}
