/*
 * The tests run in name order, so `a_` runs before `b_`. The backend property is set once for the
 * class and points at a free local port with no listener. `a_` wraps the installed event sink so
 * that it records each call and still forwards it. It waits until a retry of the failed launch
 * event is pending, then starts a backend on that same port and checks which event domain each
 * report reaches. `b_` starts offline twice, first with a cached ad config and then with none.
 */
package com.snail.main

import android.view.View
import app.event.EventReporter
import app.event.EventSink
import app.event.EventTracker
import app.event.FirebaseEventSink
import app.util2.AppPrefs
import com.github.shadowsocks.Core
import com.snail.main.model.ADConfigs
import com.snail.main.model.ADInfo
import com.snail.main.model.AdSource
import com.snail.main.model.Content
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import stub.backend.BackendServer
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app starts with its backend and event endpoint unreachable (a local port nothing listens on).
 * Telemetry retries on the next event domain once the backend is back; analytics reach the sink.
 * The splash falls back to the cached ad config, else the built-in one, and still reaches the main screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class OfflineStartTest : AppTest() {
    companion object {
        /**
         * Port 0 lets the OS pick a free port, and `use` closes the socket at once, so nothing
         * listens until BackendServer.start reuses the number.
         */
        private val port = ServerSocket(0).use { it.localPort }

        @JvmStatic
        @BeforeClass
        fun pointAtClosedPort() {
            System.setProperty("snail.backend", "http://127.0.0.1:$port/")
        }
    }

    @Test
    fun a_launchEventRetriesOnTheNextDomainAndAnalyticsReachTheSink() {
        // Reads the private static field by reflection (`get(null)` because it is static) and
        // requires the analytics sink before it is wrapped.
        val installed = EventTracker::class.java.getDeclaredField("eventUploader").apply { isAccessible = true }.get(null) as EventSink
        assertTrue(installed is FirebaseEventSink)
        val seen = CopyOnWriteArrayList<String>()
        // Records each event as key, parameter name and value joined by spaces with nulls dropped,
        // for example "connect_success Servers_name h", then forwards it.
        EventTracker.setEventSink(object : EventSink {
            override fun logEvent(key: String, paramName: String?, paramValue: String?) {
                seen += listOfNotNull(key, paramName, paramValue).joinToString(" ")
                installed.logEvent(key, paramName, paramValue)
            }

            // Properties get the "property " prefix, so they match the entries checked below.
            override fun setUserProperty(name: String, value: String?) {
                seen += "property $name $value"
                installed.setUserProperty(name, value)
            }
        })
        // the launch event of the app's start fails on the first domain (a retry is pending); then the backend is back
        val retry = EventReporter::class.java.getDeclaredField("eventListener").apply { isAccessible = true }
        // A non-null `eventListener` is taken as the sign that a retry is pending; the server only
        // starts after this, so the first attempt has surely failed.
        assertTrue(driver.runUntil({ retry.get(null) != null }, 5000))
        val server = BackendServer.start(port)
        try {
            val main = launchToMain()
            assertTrue(driver.runUntil({ server.events().isNotEmpty() }, 12000))
            val launch = server.requests().first { it.path == "/messure/" }
            // The first domain failed, so the retried launch event lands on the second event
            // domain.
            assertEquals("events-two.example", launch.host)
            assertEquals("launch", JSONArray(launch.body).getJSONObject(0).getJSONArray("details").getJSONObject(0)["mark"])

            // connect, then close: the connection event takes the next domain in turn
            val action = main.findViewById<View>(R.id.glb_action)
            action.performClick()
            // Connecting opens the result page, and back returns to the main screen.
            waitFor(RstPage::class.java).onBackPressed()
            assertTrue(driver.runUntil({ driver.top() === main }, 3000))
            // Read while connected; the second click below closes the connection.
            val host = Core.currentProfile!!.first.host
            action.performClick()
            assertTrue(driver.runUntil({ server.events().size == 2 }, 8000))
            // Index 1 is the second event report, the one sent when the connection closes.
            val use = server.requests().filter { it.path == "/messure/" }[1]
            assertEquals("events-one.example", use.host)
            assertEquals("use", JSONArray(use.body).getJSONObject(0)["evt"])

            for (e in listOf("loading_start", "ads_request_success type 1", "loading_complete_coldstart",
                    "connect_success Servers_name $host", "property Servers_connected $host", "property Servers_connected Not_connected")) {
                assertTrue("$e in $seen", e in seen)
            }
        } finally {
            // Stopped in `finally` so the port is freed even when a check fails.
            server.stop()
        }
    }

    @Test
    fun b_offlineSplashUsesTheCachedAdConfigElseTheBuiltIn() {
        val open = ADInfo(mutableListOf(AdSource("cached/open", true, 60, "admob", 1, AdSource.ADTYPE_OPEN, AdSource.ADSetting())), 3, 30)
        val cached = ADConfigs(5, 50, Content(open, null, null, null, null, null, null, null))
        AppPrefs.lastAdConfig = cached
        launchToMain()
        // The backend is unreachable, so the splash adopts the cached config unchanged.
        assertEquals(cached, AdManager.adConfigs)

        AppPrefs.lastAdConfig = null
        driver.launch()
        // The second launch counts as done when two MainActivity screens are held, the first one
        // still among them.
        assertTrue(driver.runUntil({ driver.screens.count { it.get() is MainActivity } == 2 }, 15000))
        // With no cache and no backend, the open ads (type 1) come from the built-in config.
        assertEquals(listOf("ca-app-pub-3940256099942544/9257395921"), AdManager.getAdsByAdType(1).map { it.ID })
    }
}
