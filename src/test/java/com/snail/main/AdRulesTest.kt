/*
 * Checks the ad rules in the running app through AdManager and the counters that AdAppTest reads.
 * The first test marks ad unit ids as having no fill. It checks that each slot falls through to
 * its next id or shows nothing, and that launch still reaches the main screen. The second test
 * fills one counter at a time up to its configured daily limit and checks that the return-home
 * interstitial stays hidden. Only moving the day back lets it show again.
 */
package com.snail.main

import android.view.View
import app.util2.AppPrefs
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdView
import com.snail.main.model.ADCounter.Companion.SHOW_TYPE_CLICK
import com.snail.main.model.ADCounter.Companion.SHOW_TYPE_SHOW
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The ad rules: a source without fill gives way to the next, and the daily limits. */
class AdRulesTest : AdAppTest() {
    @Test
    fun sourcesWithoutFillFallThroughToTheNextAndFlowsStillComplete() {
        // Ids in NO_FILL fail to load, and cachedConfig empties the set before each test. With
        // open_ad/1 failing, open_ad/2 is the one shown; with connect_ad/1 failing, connect_ad/2
        // is cached; with both home native ids failing, there is no home ad.
        LoadAdError.NO_FILL += listOf("stub/open_ad/1", "stub/connect_ad/1", "stub/home_native_ad/1", "stub/home_native_ad/2")
        // Baselines are read before launch, so each assertion is relative to what earlier tests
        // left in the database.
        val (open, home) = listOf(count(1, SHOW_TYPE_SHOW), count(8, SHOW_TYPE_SHOW))
        val main = launchToMain()
        assertEquals(open + 1, count(1, SHOW_TYPE_SHOW))
        assertEquals(setOf("stub/connect_ad/2"), AdManager.adCache.keys.filter { it.contains("connect") }.toSet())
        driver.run(500)
        assertNull(main.findViewById<NativeAdView>(R.id.home_ad).nativeAd)
        assertEquals(home, count(8, SHOW_TYPE_SHOW))
        // Every home source has failed, yet no load is left pending.
        assertTrue(AdManager.inLoadingID.isEmpty())

        // no open ad at all: the splash still moves on
        LoadAdError.NO_FILL += "stub/open_ad/2"
        // A second launch with both open ids failing; runUntil wants a new MainActivity instance,
        // not the earlier one.
        driver.launch()
        assertTrue(driver.runUntil({ driver.top() is MainActivity && driver.top() !== main }, 15000))
        assertEquals(open + 1, count(1, SHOW_TYPE_SHOW))
    }

    @Test
    fun dailyShowAndClickLimitsHoldUntilTheNextDay() {
        val main = launchToMain()
        val c = config()
        val rehome = c.content!!.rehome_ads!!
        // Returns whether an ad window appeared within 500 ms of closing the server list. It first
        // waits for any earlier window to go, so only the interstitial is measured, and then waits
        // until main is back on top with no window.
        fun leaveServerList(): Boolean {
            assertTrue(driver.runUntil({ !AdManager.hasADWindow }, 3000))
            main.findViewById<View>(R.id.main_select_btn).performClick()
            waitFor(ServerListAty::class.java).findViewById<View>(R.id.action_close).performClick()
            val shown = driver.runUntil({ AdManager.hasADWindow }, 500)
            assertTrue(driver.runUntil({ driver.top() === main && !AdManager.hasADWindow }, 3000))
            return shown
        }
        // Dates the last show a day back and reloads, which zeroes the counters, as the asserts on
        // count(2, SHOW_TYPE_CLICK) below show.
        fun newDay() {
            AppPrefs.addShowTimes = System.currentTimeMillis() - 24 * 3600 * 1000L
            AppPrefs.onLoad()
        }
        // the slot's own show and click limits, then the app's over every slot
        for ((type, kind, limit) in listOf(Triple(7, SHOW_TYPE_SHOW, rehome.showtime), Triple(7, SHOW_TYPE_CLICK, rehome.clicktime),
                Triple(2, SHOW_TYPE_SHOW, c.allshowtimes), Triple(2, SHOW_TYPE_CLICK, c.allclicktimes))) {
            newDay()
            setCount(type, kind, limit)
            assertFalse("type $type kind $kind", leaveServerList())
        }
        // Reloading without moving the day keeps the counters, so the app-wide click count stays
        // at its limit.
        AppPrefs.onLoad()
        assertEquals(c.allclicktimes, count(2, SHOW_TYPE_CLICK))
        newDay()
        assertEquals(0, count(2, SHOW_TYPE_CLICK))
        assertTrue(leaveServerList())
    }
}
