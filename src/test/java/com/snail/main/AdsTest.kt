/*
 * AdAppTest prepares each ad test. It stores the config parsed from the backend's data as the last
 * ad config, and it empties AdManager's cache, its loading set and the no-fill list. Its count and
 * setCount helpers read and write rows in CoreDao's counter table by (type, kind). AdsTest follows
 * the open, home native and return-home interstitial slots through the running app. It also checks
 * the countdown, click counting and closing of the full-screen native dialog for two source types.
 */
package com.snail.main

import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleRegistry
import app.util2.AppPrefs
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.gson.Gson
import com.snail.main.dao.CoreDao
import com.snail.main.model.ADConfigs
import com.snail.main.model.ADCounter.Companion.SHOW_TYPE_CLICK
import com.snail.main.model.ADCounter.Companion.SHOW_TYPE_SHOW
import com.snail.main.model.ADCounter
import com.snail.main.model.AdSource
import com.snail.ui.dialog.ADDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stub.host.AppDriver

/** The ad tests start with the backend's config cached by an earlier start and, as a new process, no ads in memory. */
abstract class AdAppTest : AppTest() {
    protected val dao get() = CoreDao.counterDao()
    /**
     * A missing row counts as 0.
     */
    protected fun count(type: Int, kind: Int) = dao.queryByType(type, kind)?.count ?: 0
    /**
     * A counter row is created with count 0 when absent and then overwritten, so this works on a
     * fresh database as well as a used one.
     */
    protected fun setCount(type: Int, kind: Int, n: Int) =
        dao.saveCount((dao.queryByType(type, kind) ?: ADCounter(type, 0, kind)).apply { count = n })

    /**
     * Parses the backend's "ad_configs" JSON on each call, so every caller gets its own object and
     * may change it, as openAdAs does.
     */
    protected fun config(): ADConfigs = Gson().fromJson(backend.data()["ad_configs"], ADConfigs::class.java)

    @Before
    fun cachedConfig() {
        AppPrefs.lastAdConfig = config()
        AdManager.adCache.clear()
        AdManager.inLoadingID.clear()
        LoadAdError.NO_FILL.clear()
    }
}

/** Ads across the app through AdManager, against the ads stand-in. */
class AdsTest : AdAppTest() {
    @Test
    fun openNativeAndInterstitialAdsShowAndAreCounted() {
        // Baselines are taken before launch, so every check is relative to whatever is already
        // counted.
        val (open, home, homeClicks) = listOf(count(1, SHOW_TYPE_SHOW), count(8, SHOW_TYPE_SHOW), count(8, SHOW_TYPE_CLICK))
        val main = launchToMain()
        assertEquals(open + 1, count(1, SHOW_TYPE_SHOW))
        // The connect ad is preloaded during launch under its first id.
        assertTrue(AdManager.adCache.containsKey("stub/connect_ad/1"))
        val adView = main.findViewById<NativeAdView>(R.id.home_ad)
        // The native ad fills in asynchronously; the home show count is only checked after it
        // appears.
        assertTrue(driver.runUntil({ adView.nativeAd != null }, 3000))
        assertEquals(home + 1, count(8, SHOW_TYPE_SHOW))
        // A tap on home_ad_chose counts one click for type 8.
        main.findViewById<View>(R.id.home_ad_chose).performClick()
        assertEquals(homeClicks + 1, count(8, SHOW_TYPE_CLICK))

        // leaving the server list shows the return-home interstitial preloaded when it opened, then preloads it again
        assertTrue(driver.runUntil({ !AdManager.hasADWindow }, 3000))
        val rehome = count(7, SHOW_TYPE_SHOW)
        main.findViewById<View>(R.id.main_select_btn).performClick()
        val list = waitFor(ServerListAty::class.java)
        assertTrue(AdManager.adCache.containsKey("stub/rehome_ads/1"))
        list.findViewById<View>(R.id.action_close).performClick()
        assertTrue(driver.runUntil({ AdManager.hasADWindow }, 3000))
        assertEquals(rehome + 1, count(7, SHOW_TYPE_SHOW))
        // After the interstitial closes, rehome_ads/1 is back in the cache, which means it was
        // preloaded again.
        assertTrue(driver.runUntil({ !AdManager.hasADWindow && AdManager.adCache.containsKey("stub/rehome_ads/1") }, 3000))
        assertSame(main, driver.top())
        // a later main screen does not replay the leave-list event: no second interstitial
        driver.start(Intent(AppDriver.app(), MainActivity::class.java))
        driver.run(1000)
        assertEquals(rehome + 1, count(7, SHOW_TYPE_SHOW))
    }

    @Test
    fun fullScreenNativeAdCountsDownAndClosesAsItsSettingsSay() {
        // style 1 (type 3): closes itself after its skip time; its call to action is switched off
        openAdAs(3, AdSource.ADSetting(cta_enable = false, skip_ads = true, skiptime = 2))
        // The type 1 click baseline for the dialog checks below.
        val clicks = count(1, SHOW_TYPE_CLICK)
        driver.launch()
        val first = shownDialog()
        // The countdown starts at skiptime, here 2.
        assertEquals("2", first.countDownView.text.toString())
        // With cta_enable false, a tap on the action view adds no click, while a tap on the title
        // adds one.
        first.actionView.performClick()
        assertEquals(clicks, count(1, SHOW_TYPE_CLICK))
        first.titleView.performClick()
        assertEquals(clicks + 1, count(1, SHOW_TYPE_CLICK))
        // Since skip_ads is true, the text counts 2 then 1, and the dialog then closes itself.
        assertTrue(driver.runUntil({ first.countDownView.text.toString() == "1" }, 2500))
        assertTrue(driver.runUntil({ !first.isShowing }, 2500))
        val main = waitFor(MainActivity::class.java)

        // style 2 (type 4): no self-close; the close button works once the count is done
        openAdAs(4, AdSource.ADSetting(skip_ads = false, skiptime = 1))
        driver.launch()
        val second = shownDialog()
        // A close tap during the countdown is ignored.
        second.closeView.performClick()
        assertTrue(second.isShowing)
        // The countdown text empties when it is done, and with skip_ads false the dialog stays
        // open until closed.
        assertTrue(driver.runUntil({ second.countDownView.text.isEmpty() }, 3000))
        assertTrue(second.isShowing)
        // The dialog's context is the activity, and its lifecycle registry gives the observer
        // count compared after closing.
        val lifecycle = (second.builder.context as ComponentActivity).lifecycle as LifecycleRegistry
        val observers = lifecycle.observerCount
        second.closeView.performClick()
        assertFalse(second.isShowing)
        assertEquals(observers - 1, lifecycle.observerCount)  // the closed dialog no longer follows the activity
        // The closed ad lets the launch go on to a new main screen.
        assertTrue(driver.runUntil({ driver.top() is MainActivity && driver.top() !== main }, 5000))
    }

    private fun openAdAs(type: Int, setting: AdSource.ADSetting) {
        // Rewrites the type and settings of every open_ad source in a fresh config before the next
        // launch reads it.
        AppPrefs.lastAdConfig = config().apply { content!!.open_ad!!.ad_sources!!.forEach { it.type = type; it.more_settings = setting } }
    }

    private fun shownDialog(): ADDialog {
        // Polls Robolectric's latest dialog for up to 8 s until it is a showing ADDialog.
        assertTrue(driver.runUntil({ (ShadowDialog.getLatestDialog() as? ADDialog)?.isShowing == true }, 8000))
        return ShadowDialog.getLatestDialog() as ADDialog
    }
}
