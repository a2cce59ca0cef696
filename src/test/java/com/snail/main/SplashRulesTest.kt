package com.snail.main

import android.os.SystemClock
import app.util2.AppPrefs
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.snail.main.dao.CoreDao
import com.snail.main.model.ADConfigs
import com.snail.main.model.ADCounter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The splash's rules: where the ad config comes from and in what order, and the splash's minimum time. */
class SplashRulesTest : AppTest() {
    private val slots = listOf("open_ad", "connect_ad", "disconnect_ad", "result_ads", "tspeed_native_ads", "tspeed_rehome_ads", "rehome_ads", "home_native_ad")

    private fun backendConfig(): ADConfigs = Gson().fromJson(backend.data()["ad_configs"], ADConfigs::class.java)

    @Test
    fun backendConfigReplacesTheCacheWithEachSlotRankedAndIsCached() {
        val saved = backend.data()["ad_configs"].deepCopy()
        val content = backend.data()["ad_configs"].asJsonObject["content"].asJsonObject
        val expected = slots.map { slot ->
            // the backend lists each slot's sources worst rank first, then a switched-off one and the best one
            val sources = content[slot].asJsonObject["ad_sources"].asJsonArray
            val listed = JsonArray().apply { sources.reversed().forEach(::add) }
            fun extra(id: String, on: Boolean) = sources[0].deepCopy().asJsonObject.apply {
                addProperty("ID", id); addProperty("ON", on); addProperty("rank", 0)
            }
            listed.add(extra("$slot/off", false))
            listed.add(extra("$slot/best", true))
            content[slot].asJsonObject.add("ad_sources", listed)
            listOf("$slot/best") + sources.map { it.asJsonObject["ID"].asString }
        }
        // a stale config cached by an earlier start
        AppPrefs.lastAdConfig = backendConfig().apply { allshowtimes = 1 }
        try {
            launchToMain()
            assertTrue(driver.runUntil({ AppPrefs.lastAdConfig?.allshowtimes == backendConfig().allshowtimes }, 5000))
            slots.forEachIndexed { i, slot -> assertEquals(slot, expected[i], AdManager.getAdsByAdType(i + 1).map { it.ID }) }
            assertEquals(AdManager.adConfigs, AppPrefs.lastAdConfig)
        } finally {
            backend.data().add("ad_configs", saved)
        }
    }

    @Test
    fun splashStaysTwoSecondsEvenWithTheOpenAdOverItsDailyLimit() {
        val limit = backendConfig().content!!.open_ad!!.showtime
        AppPrefs.lastAdConfig = backendConfig()
        val dao = CoreDao.counterDao()
        dao.saveCount((dao.queryByType(1, ADCounter.SHOW_TYPE_SHOW) ?: ADCounter(1, 0, ADCounter.SHOW_TYPE_SHOW)).apply { count = limit })

        // measured on the device's clock (the looper's), which the splash's animations run on, plus the
        // launch's own run time: the looper's clock stands while it runs, the wall clock the splash starts from does not
        val started = SystemClock.uptimeMillis()
        val launch = System.currentTimeMillis()
        driver.launch()
        val launchTook = System.currentTimeMillis() - launch
        var adWindow = false
        assertTrue(driver.runUntil({ adWindow = adWindow || AdManager.hasADWindow; driver.top() is MainActivity }, 20000))
        val elapsed = SystemClock.uptimeMillis() - started + launchTook
        assertTrue("main screen after $elapsed ms", elapsed >= 2000)
        assertFalse(adWindow)
        assertEquals(limit, dao.queryByType(1, ADCounter.SHOW_TYPE_SHOW)!!.count)
    }
}
