package com.snail.main

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.shadowsocks.Core
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.snail.main.dao.CoreDao
import com.snail.main.model.ADCounter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stub.host.AppDriver

/** Smart connect from the main toggle, with the per-app proxy settings and the result page it ends on. */
class SmartConnectTest : AppTest() {
    @Test
    fun smartConnectStartsEngineWithPickedServerThenShowsResultPage() {
        AppDriver.app().getSharedPreferences("proxy_settings", Context.MODE_PRIVATE).edit()
            .putString("proxyHost", "127.0.0.1").putString("proxyPassword", "pw").putString("proxiedApps", "a.b\nc.d").commit()
        // three more free servers on multicast addresses that no host joins: their pings stay silent until the
        // 3-second limit, which must not hold the ping round until the 3-second fallback picks at random
        val free = backend.data()["groups"].asJsonArray[0].asJsonObject["network"].asJsonArray
        (1..3).forEach { i ->
            free.add(free[0].asJsonObject.deepCopy().apply { addProperty("n_id", 1100 + i); add("ip_list", JsonArray().apply { add("239.255.0.$i") }) })
        }
        val main = launchToMain()
        main.findViewById<View>(R.id.glb_action).performClick()
        assertTrue(driver.runUntil({ backend.requests().any { it.path == "/api/v1/smart-free-s/" } }, 5000))
        // the ping round ends after about a second and stores every result, before the silent pings end
        assertTrue(driver.runUntil({ CoreDao.pingDao().findByNid(1101) != null }, 3000))
        val rst = waitFor(RstPage::class.java)
        assertEquals(1, CoreDao.counterDao().queryByType(2, ADCounter.SHOW_TYPE_SHOW)?.count)  // the connect ad
        // each smart server was pinged through the system ping command and the answer stored in p_item
        // (the silent ones as failed), and the picked server is one that answered
        listOf(1001L, 1002L, 1003L).forEach { assertTrue(CoreDao.pingDao().findByNid(it)!!.tms < 999999L) }
        listOf(1101L, 1102L, 1103L).forEach { assertEquals(999999L, CoreDao.pingDao().findByNid(it)!!.tms) }

        // the engine runs the picked server's profile with the proxy settings, UDP off in the default mode
        val p = Core.currentProfile!!.first
        assertTrue(p.host, p.host in listOf("127.0.0.11", "127.0.0.12", "127.0.0.13"))
        val node = nodes().first { it["ip_list"].asJsonArray[0].asString == p.host }
        val account = node["accounts"].asJsonArray[0].asJsonObject
        assertEquals(0, node["n_l"].asInt)
        assertEquals(account["method"].asString, p.method)
        assertEquals(account["port"].asInt, p.remotePort)
        assertEquals(account["secret"].asString, p.password)
        assertEquals(node["n_n_m"].asString, p.name)
        assertEquals(listOf("127.0.0.1", "pw", "a.b\nc.d"), listOf(p.proxyHostName, p.proxyPassword, p.proxiedApps))
        assertFalse(p.udpdns)

        // the result page: success title and icon, the node's country, the native ad, the rate row opening the store
        assertEquals(main.getString(R.string.string_connection_successful), rst.findViewById<TextView>(R.id.rst_title).text.toString())
        assertEquals(R.drawable.icon_result_success, shadowOf(rst.findViewById<ImageView>(R.id.rst_logo).drawable).createdFromResId)
        assertEquals("Location: " + node["ctn"].asString, rst.findViewById<TextView>(R.id.rst_subtitle).text.toString())
        assertTrue(driver.runUntil({ rst.findViewById<View>(R.id.ad_tag).visibility == View.VISIBLE }, 5000))
        rst.findViewById<View>(R.id.rst_hello).performClick()
        val store = shadowOf(rst).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + main.packageName), store.data)

        // back on the main screen: green bar, "Connected", the server's name, traffic (the ping icon needs
        // a ping of 1 ms or more: loopback answers in less, which PingStreamReader reads as 0)
        rst.onBackPressed()
        driver.run(1500)
        assertTrue(driver.top() === main)
        assertEquals(main.getColor(R.color.common_green), (main.findViewById<View>(R.id.main_title_bar).background as ColorDrawable).color)
        assertEquals(main.getString(R.string.connected), main.findViewById<TextView>(R.id.glb_action).text.toString())
        assertEquals(R.drawable.ic_has_connected, shadowOf(main.findViewById<ImageView>(R.id.main_logo_view).drawable).createdFromResId)
        assertEquals(node["n_n_m"].asString, main.findViewById<TextView>(R.id.main_vpn_name).text.toString())
        assertEquals(main.getString(R.string.traffic, Formatter.formatFileSize(main, 0)), main.findViewById<TextView>(R.id.ux).text.toString())
    }

    private fun nodes(): List<JsonObject> =
        backend.data()["groups"].asJsonArray.flatMap { g -> g.asJsonObject["network"].asJsonArray.map { it.asJsonObject } }
}
