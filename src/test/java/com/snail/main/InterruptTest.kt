package com.snail.main

import android.widget.TextView
import com.github.shadowsocks.Core
import com.snail.main.model.CoreServerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** J6: a tap while connecting cancels the attempt; a failed request also ends idle. */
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
