/*
 * Checks connection rules inside the running app process. ConnStateDispatcher holds a success
 * until two seconds after its start. GroupRepository maps pings to icons by range. ServerSelector
 * chooses among servers and stores ping results. Proxy mode connects without the VPN consent step.
 * The stored lastConn decides the name the main screen shows at start.
 */
package com.snail.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ads.ServerSelector
import app.service.core.prefs.store.ServiceSettings
import app.util2.AppPrefs
import com.snail.main.dao.CoreDao
import com.snail.main.model.Account
import com.snail.main.model.CoreServerManager
import com.snail.main.model.GroupItem
import com.snail.main.model.GroupRepository
import com.snail.main.model.UsrConn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stub.host.AppDriver
import java.time.Duration

/** The rules the connection jobs rest on. */
class ConnRulesTest : AppTest() {
    @Test
    fun connStateDispatcherHoldsASuccessUntilTwoSecondsHavePassed() {
        val posts = mutableListOf<String>()
        // Each dispatcher starts at 1000; setting endTime decides when needPost fires, and the
        // name is recorded when it does.
        fun dispatcher(name: String) = CoreServerManager.ConnStateDispatcher().apply { startTime = 1000; needPost = { posts.add(name) } }
        val looper = shadowOf(Looper.getMainLooper())
        // The attempt takes 500 ms, so the post waits 2000 - 500 = 1500 ms: nothing after 1499 ms,
        // then the post after 1 ms more.
        dispatcher("quick").endTime = 1500
        looper.idleFor(Duration.ofMillis(1499))
        assertEquals(listOf<String>(), posts)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf("quick"), posts)
        // 3000 - 1000 = 2000 ms is already two seconds, so the post comes at once, without idling.
        dispatcher("slow").endTime = 3000
        assertEquals(listOf("quick", "slow"), posts)
        // An interrupt before or after endTime is set stops the post; after 3 s of idling neither
        // has posted.
        dispatcher("interrupted").apply { endTime = 1200; interrupt() }
        dispatcher("interrupted first").apply { interrupt(); endTime = 5000 }
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("quick", "slow"), posts)
    }

    @Test
    fun pingIconsFollowThePingRanges() {
        val stable = R.mipmap.icon_ps_stable
        val slower = R.mipmap.icon_ps_slower
        val slow = R.mipmap.icon_ps_slow
        // From 1 to 299 the icon is stable, from 300 to 450 slower, and above 450 slow; 0 and
        // negative pings also get slow.
        mapOf(1L to stable, 299L to stable, 300L to slower, 450L to slower, 451L to slow, 0L to slow, -1L to slow).forEach { (ping, icon) ->
            assertEquals("ping $ping", icon, shadowOf(GroupRepository.getPingStateDrawable(ping)).createdFromResId)
        }
    }

    @Test
    fun serverSelectorPicksAnAnsweringServerOtherThanTheLastPick() {
        // Builds a UsrConn with a single account at ip, under network id id.
        fun conn(ip: String, id: Long) = UsrConn(listOf(Account(ip, "m", "SA", 1, "s", "")), ip, 0f, "n$id", id, "", "US", listOf())
        val conns = listOf(conn("127.0.0.11", 1), conn("127.0.0.12", 2), conn("0", 3))
        // Runs the driver until the selector calls back, for up to 5 s, and returns the server it
        // chose.
        fun pick(selector: ServerSelector, from: List<UsrConn>): UsrConn {
            var picked: UsrConn? = null
            selector.chooseBestServer(from) { picked = it }
            assertTrue(driver.runUntil({ picked != null }, 5000))
            return picked!!
        }
        // candidates: answered and not the last pick, so picks alternate; every result is stored
        val selector = ServerSelector().apply { selectedNetworkId = 1 }
        // Starting from last pick 1, the picks go 2, 1, 2, because each pick becomes the last one.
        assertEquals(listOf(2L, 1L, 2L), (1..3).map { pick(selector, conns).network_id })
        // Server 1 has a measured ping stored, while server 3 has 999999 stored, the value for no
        // answer.
        assertTrue(CoreDao.pingDao().findByNid(1)!!.tms < 999999L)
        assertEquals(999999L, CoreDao.pingDao().findByNid(3)!!.tms)
        // no candidate (only the last pick answers): a server of the whole list
        assertEquals(1L, pick(ServerSelector().apply { selectedNetworkId = 1 }, conns.subList(0, 1)).network_id)
        // once interrupted: a server at once, without pinging
        var now: UsrConn? = null
        // Interrupted, the selector calls back before the driver runs at all, with the only server
        // given.
        ServerSelector().apply { interrupted = true }.chooseBestServer(conns.subList(1, 2)) { now = it }
        assertEquals(2L, now?.network_id)
    }

    @Test
    fun proxyModeConnectsWithoutAskingForVpnConsent() {
        // The mode is a global setting, so it is set back to "vpn" at the end of the test.
        ServiceSettings.mode = "proxy"
        val action = launchToMain().findViewById<View>(R.id.glb_action)
        // The first tap starts connecting without a consent screen, and the second tap cancels it.
        action.performClick()
        assertTrue(CoreServerManager.isConnting())
        action.performClick()
        assertFalse(CoreServerManager.isConnting())
        ServiceSettings.mode = "vpn"
    }

    @Test
    fun lastConnChoosesTheConnectionTypeAtStart() {
        // A stored node with id 2001 lets lastConn 2001 resolve to its name.
        CoreDao.groupItemDao().saveGroupItem(GroupItem(0, "UK", 2001, 1, "", "United Kingdom - London", listOf("127.0.0.21"), 2, 1, "GB"))
        // For each stored lastConn a new MainActivity starts. Id 2001 shows the node's name, while
        // -1 and -2 both show "Smart Connect".
        val shown = listOf(2001L, -1L, -2L).map { stored ->
            AppPrefs.lastConn = stored
            val main = driver.start(Intent(AppDriver.app(), MainActivity::class.java))
            main.findViewById<TextView>(R.id.main_vpn_name).text.toString()
        }
        assertEquals(listOf("United Kingdom - London", "Smart Connect", "Smart Connect"), shown)
    }
}
