/*
 * Robolectric tests that drive the menu opened from the main screen's left bar button, and the
 * privacy page reached from it. They tap rows by their visible text and check the intents the app
 * starts and the dialogs and toasts it shows. `tapLabel` and `find` do a depth-first search of the
 * window's view tree for the label, and `openMenuFromMain` waits until the main screen is reached
 * before it clicks. The update check test edits the shared backend version data and restores it in
 * `finally`, so later tests see the newer version again.
 */
package com.snail.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.snail.main.view.SlideItemView
import com.snail.ui.dialog.CheckUpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.host.AppDriver

/** Taps the row or label that shows this text. */
internal fun tapLabel(a: Activity, text: String) = assertTrue(text, find(a.window.decorView, text)?.performClick() == true)

/**
 * Checks a view before its children, so a matching SlideItemView row is returned before the
 * TextView inside it, and the first match in tree order wins; null makes `tapLabel` fail with the
 * label as its message.
 */
private fun find(v: View, text: String): View? {
    if ((v is SlideItemView || v is TextView) && AppDriver.texts(v).contains(text)) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
    return null
}

internal fun AppTest.openMenuFromMain(): MenuActivity {
    launchToMain().findViewById<View>(R.id.main_bar_left_btn).performClick()
    return waitFor(MenuActivity::class.java)
}

/** The menu and the privacy page, from the main screen's left bar button. */
class MenuTest : AppTest() {
    private val storeLink = "https://play.google.com/store/apps/details?id=vpn.global.free.proxy.super"

    /**
     * Each call takes the next queued started intent, so the calls must follow the taps in the
     * same order.
     */
    private fun started(): Intent = shadowOf(AppDriver.app()).nextStartedActivity

    /**
     * Null when the latest dialog is of another kind or has been dismissed, which lets the checks
     * wait for it to appear or confirm it is absent.
     */
    private fun updateDialog() = (ShadowDialog.getLatestDialog() as? CheckUpdateDialog)?.takeIf { it.isShowing }

    @Test
    fun menuShowsVersionRatesSharesUpgradesAndCloses() {
        val menu = openMenuFromMain()
        assertTrue(AppDriver.texts(menu.window.decorView).contains("v1.0.0"))

        tapLabel(menu, "Rate Us")
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(storeLink, it.dataString)
            assertEquals("com.android.vending", it.`package`)
        }
        tapLabel(menu, "Share")
        started().let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            // The chooser carries the real send intent in EXTRA_INTENT.
            val send = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(" $storeLink"))
        }

        // a newer version on the backend: progress dialog, then the update dialog with version and changelog
        tapLabel(menu, "Check for Updates")
        // The progress dialog is up as soon as the tap returns, before any answer arrives.
        assertTrue(menu.progressDialog.isShowing)
        assertTrue(driver.runUntil({ updateDialog() != null }, 10000))
        assertFalse(menu.progressDialog.isShowing)
        val texts = AppDriver.texts(updateDialog()!!.window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("New version v1.1.0 available", "1. Faster connections\n2. Bug fixes")))
        updateDialog()!!.dismiss()

        // the installed version is the latest: only the toast
        val version = backend.data().getAsJsonObject("version")
        // This equals the installed v1.0.0 shown in the menu, so the check finds nothing newer.
        version.addProperty("version", "1.0.0")
        try {
            tapLabel(menu, "Check for Updates")
            assertTrue(driver.runUntil({ ShadowToast.getTextOfLatestToast() == "Already the latest version" }, 10000))
            assertFalse(menu.progressDialog.isShowing)
            assertTrue(updateDialog() == null)
        } finally {
            version.addProperty("version", "1.1.0")
        }

        tapLabel(menu, "Back")
        assertTrue(menu.isFinishing)
        // The menu finishing must bring back the main screen beneath it.
        assertTrue(driver.runUntil({ driver.top() is MainActivity }, 2000))
    }

    @Test
    fun privacyPageShowsPolicyAndCloses() {
        val menu = openMenuFromMain()
        tapLabel(menu, "Privacy Policy")
        val privacy = waitFor(PrivacyActivity::class.java)
        assertTrue(AppDriver.texts(privacy.window.decorView).contains(privacy.getString(R.string.privacy_text)))
        tapLabel(privacy, "Back")
        assertTrue(privacy.isFinishing)
        // An identity check: the same menu instance is back on top, not a new one.
        assertTrue(driver.runUntil({ driver.top() === menu }, 2000))
    }
}
