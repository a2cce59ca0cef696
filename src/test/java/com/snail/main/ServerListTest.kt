/*
 * Robolectric test of the server list opened from the main screen's select button. It connects to
 * a node picked from the list, then reopens the list to see the cached groups replaced by the
 * backend's. It checks that the connected row is marked and that tapping it sends no new choice,
 * then uses fast connect. Each step reopens the list through `openList` and reads only the rows
 * currently laid out. It removes one node from the backend's second group.
 */
package com.snail.main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.AppPrefs
import com.github.shadowsocks.Core
import com.snail.main.model.ConnectionInfo
import com.snail.main.model.CoreServerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The server list from the main screen: rows, a chosen node (257), the connected node, fast connect (259). */
class ServerListTest : AppTest() {
    /**
     * Only the RecyclerView's attached children, so rows that are not laid out are not counted.
     */
    private fun rows(list: Activity): List<View> =
        list.findViewById<RecyclerView>(R.id.sevlist_content_list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_sevlistitem_name).text.toString()

    private fun count(path: String) = backend.requests().count { it.path == path }

    private fun openList(main: MainActivity): Activity {
        main.findViewById<View>(R.id.main_select_btn).performClick()
        return waitFor(ServerListAty::class.java)
    }

    @Test
    fun listConnectsChosenNodeAndFastConnectSwitchesToSmart() {
        val main = launchToMain()
        var list = openList(main)
        // Waits for all five rows of the backend's groups to be bound.
        assertTrue(driver.runUntil({ rows(list).size == 5 }, 8000))
        rows(list).forEach {
            assertTrue(it.findViewById<View>(R.id.iv_sevlistitem_flag).isShown)
            assertNotNull(it.findViewById<ImageView>(R.id.iv_sevlistitem_conn_status).drawable)
        }

        // a node of the list: connected to it as type 257 (UDP on in UDP mode), remembered
        CoreServerManager.changeConnMode(ConnectionInfo.MODE_UDP)
        rows(list).first { name(it) == "United Kingdom - London" }.performClick()
        waitFor(RstPage::class.java).onBackPressed()
        // The choice request names the tapped node by its n_id, 2001.
        assertTrue(backend.requests().any { it.path == "/api/v1/server-connect-choice/" && it.body.contains("\"n_id\":\"2001\"") })
        assertEquals("127.0.0.21", Core.currentProfile!!.first.host)
        assertTrue(Core.currentProfile!!.first.udpdns)
        assertEquals(257, CoreServerManager.connStateInfo.value!!.connType)
        // The node id is remembered for the next start.
        assertEquals(2001L, AppPrefs.lastConn)
        assertTrue(driver.runUntil({ driver.top() === main }, 3000))
        assertEquals("United Kingdom - London", main.findViewById<TextView>(R.id.main_vpn_name).text.toString())

        // the stored groups at once, then the backend's (which has dropped a node); the connected
        // node is marked, and tapping it only closes the list
        val premium = backend.data()["groups"].asJsonArray[1].asJsonObject["network"].asJsonArray
        // Drops the second node of the second group, so a fresh backend answer has four rows.
        premium.remove(1)
        list = openList(main)
        // The stored groups show first (five rows, within 800 ms), then the backend's answer
        // brings the count down to four.
        assertTrue(driver.runUntil({ rows(list).size == 5 }, 800))
        assertTrue(driver.runUntil({ rows(list).size == 4 }, 8000))
        val connected = rows(list).first { name(it) == "United Kingdom - London" }
        assertTrue(connected.findViewById<View>(R.id.conned).isShown)
        val choices = count("/api/v1/server-connect-choice/")
        connected.performClick()
        driver.run(1500)
        assertTrue(driver.top() === main)
        assertTrue(CoreServerManager.isConned())
        // Tapping the connected node only closes the list: no new choice request and the
        // connection stays up.
        assertEquals(choices, count("/api/v1/server-connect-choice/"))

        // fast connect: smart (259) is remembered, the chosen node's connection closes, the toggle asks for smart servers
        list = openList(main)
        list.findViewById<View>(R.id.fast_ac_view).performClick()
        waitFor(RstPage::class.java).onBackPressed()
        // -2 is what fast connect stores in place of a node id.
        assertEquals(-2L, AppPrefs.lastConn)
        assertTrue(driver.runUntil({ driver.top() === main && !CoreServerManager.isConned() }, 3000))
        // After the node's connection closes, the name field shows the connect label.
        assertEquals(main.getString(R.string.action_connect), main.findViewById<TextView>(R.id.main_vpn_name).text.toString())
        val smart = count("/api/v1/smart-free-s/")
        main.findViewById<View>(R.id.glb_action).performClick()
        // The toggle now asks the backend for smart servers rather than a list node.
        assertTrue(driver.runUntil({ count("/api/v1/smart-free-s/") > smart }, 5000))
    }
}
