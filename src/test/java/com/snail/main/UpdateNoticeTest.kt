package com.snail.main

import android.app.Dialog
import android.content.Intent
import android.view.View
import app.ui.dialog.NormalDialog
import com.snail.ui.dialog.CheckUpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.host.AppDriver

/** The update prompt at start (optional, or forced by any 20004 answer) and the server-limit notice (20070). */
class UpdateNoticeTest : AppTest() {
    /** Launches to the main screen and waits for a dialog of this kind showing this text. */
    private inline fun <reified T : Dialog> shownOnMain(text: String): T {
        launchToMain()
        val found = { ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing && texts(it).contains(text) } as T? }
        assertTrue(text, driver.runUntil({ found() != null }, 10000))
        return found()!!
    }

    private fun texts(d: Dialog) = AppDriver.texts(d.window!!.decorView)

    @Test
    fun newerVersionAtStartOffersUpdateThatOpensStore() {
        val dialog = shownOnMain<CheckUpdateDialog>("New version v1.1.0 available")
        assertTrue(texts(dialog).contains("1. Faster connections\n2. Bug fixes"))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.close_btn).visibility)
        assertTrue(shadowOf(dialog).isCancelable)

        dialog.findViewById<View>(R.id.update_submit).performClick()
        val store = shadowOf(AppDriver.app()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=vpn.global.free.proxy.super", store.dataString)
        assertEquals("com.android.vending", store.`package`)
    }

    @Test
    fun code20004OnAnyAnswerForcesTheUpdate() {
        // the version check finds nothing new; the start's ip-info answer (not a version answer) says 20004
        val version = backend.data().getAsJsonObject("version")
        version.addProperty("version", "1.0.0")
        backend.forceCode("ip-info", 20004)
        try {
            val dialog = shownOnMain<CheckUpdateDialog>("New version v1.0.0 available")
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.close_btn).visibility)
            assertFalse(shadowOf(dialog).isCancelable)
        } finally {
            backend.forceCode("ip-info", 0)
            version.addProperty("version", "1.1.0")
        }
    }

    @Test
    fun code20070ShowsThePolicyNotice() {
        backend.forceCode("ip-info", 20070)
        try {
            val dialog = shownOnMain<NormalDialog>(AppDriver.app().getString(R.string.policy_content))
            // its OK ends the process: it is checked, never pressed
            assertTrue(texts(dialog).contains("OK"))
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.normal_close).visibility)
        } finally {
            backend.forceCode("ip-info", 0)
        }
    }
}
