/*
 * Connects with the main toggle and returns from the result page. It then toggles again and checks
 * the disconnect as a whole: the transient "disconnecting" text, one type 3 ad show, the stopped
 * engine and the failure result page. It also checks the backend event's "use" details and that
 * the main screen returns to idle.
 */
package com.snail.main

import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.github.shadowsocks.bg.BaseService
import com.snail.main.dao.CoreDao
import com.snail.main.model.ADCounter
import com.snail.main.model.CoreServerManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The main toggle while connected closes the connection. */
class DisconnectTest : AppTest() {
    @Test
    fun toggleWhileConnectedDisconnectsAndReportsTheConnection() {
        val main = launchToMain()
        val action = main.findViewById<TextView>(R.id.glb_action)
        // The clock is taken before the connect tap, so the held seconds form an upper bound that
        // includes connect time.
        val start = SystemClock.uptimeMillis()
        action.performClick()
        // The first tap connects and opens the result page; going back returns to main.
        waitFor(RstPage::class.java).onBackPressed()
        assertTrue(driver.runUntil({ driver.top() === main }, 3000))
        // The connected server's ip, compared later with the event's "target".
        val ip = CoreServerManager.connStateInfo.value!!.currentUsrConn!!.ip
        // Holds the connection for over a second, so the reported "use" can be at least 1 and fall
        // in 1..held.
        driver.run(1200)

        val shown = mutableListOf<String>()
        // The disconnecting text shows only briefly, so every text the button takes is recorded to
        // check it later.
        action.doAfterTextChanged { shown.add(it.toString()) }
        action.performClick()
        val rst = waitFor(RstPage::class.java)
        assertTrue(shown.toString(), shown.any { it.startsWith(main.getString(R.string.in_disconn)) })
        // Truncated to whole seconds: 2.7 s held gives 2, which "use" must not exceed.
        val held = (SystemClock.uptimeMillis() - start) / 1000
        // the disconnect ad was shown, the engine stopped, the result page tells it
        assertEquals(1, CoreDao.counterDao().queryByType(3, ADCounter.SHOW_TYPE_SHOW)?.count)
        assertEquals(BaseService.State.Stopped, CoreServerManager.currentStatus)
        assertEquals(main.getString(R.string.rst_disconn), rst.findViewById<TextView>(R.id.rst_title).text.toString())
        assertEquals(R.drawable.icon_result_fail, shadowOf(rst.findViewById<ImageView>(R.id.rst_logo).drawable).createdFromResId)

        // the connection event: closed (ok 0) with the server's ip, smart, and how long it was held (app time)
        assertTrue(driver.runUntil({ backend.events().any { it.contains("\"use\"") } }, 5000))
        // The "use" event is a JSON array, and its first object holds the connection details.
        val details = JSONArray(backend.events().first { it.contains("\"use\"") }).getJSONObject(0).getJSONObject("details")
        assertEquals(listOf(0, ip, "smart"), listOf(details["ok"], details["target"], details["conn"]))
        assertTrue("use ${details.getLong("use")} held $held", details.getLong("use") in 1..held)

        // idle main screen
        rst.onBackPressed()
        driver.run(500)
        assertEquals(main.getString(R.string.vpn_connect), action.text.toString())
        assertEquals(main.getString(R.string.action_connect), main.findViewById<TextView>(R.id.main_vpn_name).text.toString())
        assertEquals(main.getColor(R.color.toolbar_color), (main.findViewById<View>(R.id.main_title_bar).background as ColorDrawable).color)
    }
}
