package com.snail.main

import android.widget.TextView
import com.github.shadowsocks.Core
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.snail.main.dao.CoreDao
import com.snail.main.model.CoreServerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/** A tap while connecting cancels the attempt; a failed request also ends idle. */
class InterruptTest : AppTest() {
    private fun smartRequests() = backend.requests().count { it.path == "/api/v1/smart-free-s/" }

    @Test
    fun tapWhileConnectingReturnsToIdleAndNothingConnectsLater() {
        val main = launchToMain()
        val action = main.findViewById<TextView>(R.id.glb_action)
        // while the smart list is asked for, then while its servers are pinged
        for (stage in 1..2) {
            val asked = smartRequests()
            action.performClick()
            if (stage == 1) assertTrue(driver.runUntil({ CoreServerManager.isConnting() }, 3000))
            else assertTrue(driver.runUntil({ smartRequests() > asked }, 5000).also { driver.run(100) })
            assertTrue(CoreServerManager.isConnting())
            action.performClick()
            driver.run(300)
            assertEquals(0, CoreServerManager.connStateInfo.value!!.connectionStatus)
            assertEquals(main.getString(R.string.vpn_connect), action.text.toString())
        }
        driver.run(5000)
        assertEquals(0, CoreServerManager.connStateInfo.value!!.connectionStatus)
        assertNull(Core.currentProfile)
        assertTrue(driver.top() === main)
    }

    @Test
    fun connectAdFailingAfterTheServerWasPickedEndsIdleAndNothingConnects() {
        LoadAdError.NO_FILL += listOf("stub/connect_ad/1", "stub/connect_ad/2")
        InterstitialAd.LOAD_MILLIS = 2000
        val main = launchToMain()
        // app time moves only with the driver, not with the connecting animations' frames
        ShadowChoreographer.setPaused(true)
        main.findViewById<TextView>(R.id.glb_action).performClick()
        // the smart list comes and a server is picked while the connect ad still loads
        assertTrue(driver.runUntil({ CoreDao.pingDao().findByNid(1001) != null }, 6000))
        driver.run(300)
        assertTrue(CoreServerManager.isConnting())
        // then the ad has no fill: the attempt ends, and the picked server is not connected after all
        assertTrue(driver.runUntil({ !CoreServerManager.isConnting() }, 8000))
        driver.run(2000)
        assertEquals(0, CoreServerManager.connStateInfo.value!!.connectionStatus)
        assertNull(Core.currentProfile)
        assertTrue(driver.top() === main)
        InterstitialAd.LOAD_MILLIS = 0
        LoadAdError.NO_FILL.clear()
        ShadowChoreographer.setPaused(false)
    }

    @Test
    fun failedSmartListEndsIdleWithToast() {
        backend.forceCode("smart-free-s", 20040)
        val main = launchToMain()
        main.findViewById<TextView>(R.id.glb_action).performClick()
        assertTrue(driver.runUntil({ smartRequests() > 0 && !CoreServerManager.isConnting() }, 8000))
        driver.run(300)
        assertEquals(0, CoreServerManager.connStateInfo.value!!.connectionStatus)
        assertEquals(main.getString(R.string.conn_failed), ShadowToast.getTextOfLatestToast())
        assertNull(Core.currentProfile)
        backend.forceCode("smart-free-s", 0)
    }
}
