/*
 * Tests the web page screen through its start intent: each test opens the page with a url, an
 * optional title and the loadAD flag, then drives it through Robolectric shadows of its WebView.
 * The tests fire the page's title callback, call the JavaScript bridge directly, press the Back
 * label and watch the app's event bus. Ids 1000 and 2000 are recorded from before the page starts,
 * so the tests can check which actions post which event.
 */
package com.snail.main

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Observer
import com.app.ads.LiveDataEventBus
import com.google.android.gms.ads.nativead.NativeAdView
import com.snail.web.JsInterfaceListener
import com.snail.web.WebViewAty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.host.AppDriver

/** The web page screen, started by its intent (url, title, loadAD). */
class WebPageTest : AppTest() {
    /**
     * Each bus event seen during one test, as (id, value) in arrival order; the second test
     * compares the whole list, so only the two subscribed ids may appear.
     */
    private val events = mutableListOf<Pair<Int, Any?>>()

    @Before
    fun observeEvents() {
        // Subscribes before every test, ahead of any page start, so events posted while a page is
        // created or finishing are also caught.
        for (id in listOf(1000, 2000)) LiveDataEventBus.observe(null, Observer<Any?> { events.add(id to it) }, id)
    }

    /**
     * The url and loadAD extras are always put, but the title only when non-null; the second test
     * relies on that to check the fallback to the title the page itself reports.
     */
    private fun open(url: String, title: String?, loadAD: Boolean): WebViewAty {
        val intent = Intent(AppDriver.app(), WebViewAty::class.java).putExtra("url", url).putExtra("loadAD", loadAD)
        if (title != null) intent.putExtra("title", title)
        return driver.start(intent) as WebViewAty
    }

    private fun WebViewAty.web() = findViewById<WebView>(R.id.tb_web_view)
    private fun WebViewAty.title() = findViewById<android.widget.TextView>(R.id.web_title).text.toString()
    /**
     * Reads the object the page registered under the JavaScript name "android", so bridge methods
     * run as a page script would call them.
     */
    private fun WebViewAty.bridge() = shadowOf(web()).getJavascriptInterface("android") as JsInterfaceListener
    /**
     * Fires the chrome client's title callback as if the loaded page had reported t.
     */
    private fun WebViewAty.pageTitle(t: String) = shadowOf(web()).webChromeClient.onReceivedTitle(web(), t)
    private fun WebViewAty.back() = tapLabel(this, "Back")

    @Test
    fun speedtestPageWithTitleAdBridgeAndBackThroughHistory() {
        val page = open("https://speed.example/speedtest", "Speed", true)
        assertEquals("https://speed.example/speedtest", shadowOf(page.web()).lastLoadedUrl)
        page.pageTitle("Page title")
        assertEquals("Speed", page.title())

        val ad = page.findViewById<NativeAdView>(R.id.web_ad)
        assertEquals(View.VISIBLE, ad.visibility)
        // The ad arrives from a posted load rather than during start, so the looper runs for up to
        // 5 s until the view holds it.
        assertTrue(driver.runUntil({ ad.nativeAd != null }, 5000))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.web_ad_tag).visibility)

        page.bridge().queryProduct("vip_month", 1)
        assertEquals("launch query produc ID:vip_month isSub:1", ShadowToast.getTextOfLatestToast())

        // the page follows a link; back first returns to the speedtest page, then leaves it
        for (url in listOf("https://speed.example/speedtest", "https://speed.example/result")) shadowOf(page.web()).pushEntryToHistory(url)
        // With two history entries, the first Back moves the WebView back once and keeps the page
        // open.
        page.back()
        assertFalse(page.isFinishing)
        assertEquals(1, shadowOf(page.web()).goBackInvocations)
        assertTrue(events.none { it.first == 2000 })
        // The second Back finishes the page and posts id 2000.
        page.back()
        assertTrue(page.isFinishing)
        assertTrue(events.any { it.first == 2000 })
    }

    @Test
    fun pageTitleWhenNoneGivenAndBridgeClosesPage() {
        val page = open("https://web.example/register", null, false)
        page.pageTitle("Register")
        assertEquals("Register", page.title())
        assertEquals(View.GONE, page.findViewById<View>(R.id.web_ad).visibility)

        page.bridge().registerSuccess("user@example.com")
        assertTrue(page.isFinishing)
        assertEquals(listOf(1000 to "user@example.com"), events)

        val other = open("https://web.example/offer", "Offer", false)
        other.bridge().closePage()
        assertTrue(other.isFinishing)
        // A Back after closePage posts no 2000 event.
        other.back()
        assertTrue(events.none { it.first == 2000 })
    }
}
