package com.snail.main

import android.view.View
import app.net.HttpClientFactory
import com.github.shadowsocks.Core
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.snail.main.model.CoreServerManager
import com.snail.net.http.entity.HttpConfig
import okhttp3.Interceptor
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import java.net.UnknownHostException

/** API domain rotation and API body encoding, against the backend stand-in. */
class NetworkTest : AppTest() {
    companion object {
        /**
         * Hosts the device's DNS cannot resolve for the version check (the network, played by an interceptor in
         * the app's slot for one; the app's other requests pass, so they do not rotate the domain first).
         */
        val unresolvable: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

        @JvmStatic
        @BeforeClass
        fun network() {
            HttpConfig.bizInterceptors = listOf(Interceptor { chain ->
                val url = chain.request().url
                if (url.host in unresolvable && url.encodedPath.endsWith("/version/")) throw UnknownHostException(url.host)
                chain.proceed(chain.request())
            })
            HttpConfig.READ_TIME_OUT = 3000
            HttpConfig.WRITE_TIME_OUT = 3000
        }
    }

    @Before
    fun resolveAll() = unresolvable.clear()

    private fun versionRequests() = backend.requests().filter { it.path == "/api/v1/version/" }

    /** Taps "Check for Updates" and returns the host its request reached, once the menu is idle again. */
    private fun checkUpdate(menu: MenuActivity): String? {
        val before = versionRequests().size
        tapLabel(menu, "Check for Updates")
        assertTrue(driver.runUntil({ !menu.progressDialog.isShowing }, 10000))
        return versionRequests().drop(before).lastOrNull()?.host
    }

    @Test
    fun dnsErrorAndTimeoutMoveTheApiToTheNextOpsDomain() {
        val menu = openMenuFromMain()
        val ops = listOf("127.0.0.1", "localhost")
        unresolvable += versionRequests().last().host

        assertEquals(null, checkUpdate(menu))
        val first = checkUpdate(menu)
        assertTrue(first, first in ops)

        backend.delay("/version/", 5000)
        try {
            assertEquals(first, checkUpdate(menu))
        } finally {
            backend.delay("/version/", 0)
        }
        val second = checkUpdate(menu)
        assertTrue(second, second in ops)
        assertNotEquals(first, second)
    }

    @Test
    fun withoutOpsDomainsTheBuiltInListIsUsed() {
        val hosts = backend.data().getAsJsonObject("ops_hosts")
        val api = hosts["Domain_API"]
        hosts.add("Domain_API", JsonArray())
        try {
            val menu = openMenuFromMain()
            val dead = versionRequests().last().host
            unresolvable += dead
            checkUpdate(menu)
            val next = checkUpdate(menu)
            val builtIn = listOf("one", "two", "three", "four", "five", "six").map { "backend-$it.example" } + "api.service.example"
            assertTrue(next, next in builtIn && next != dead)
        } finally {
            hosts.add("Domain_API", api)
        }
    }

    @Test
    fun connectSendsEncodedBodyAndReadsEncodedAnswer() {
        val main = launchToMain()
        main.findViewById<View>(R.id.glb_action).performClick()
        assertTrue(driver.runUntil({ CoreServerManager.isConned() }, 20000))
        // the backend read the body with the request's salt; the app read the servers from the answer
        val smart = backend.requests().last { it.path == "/api/v1/smart-free-s/" }
        assertEquals("SA", JsonParser.parseString(smart.body).asJsonObject["mode"].asString)
        val ips = backend.data()["groups"].asJsonArray.flatMap { g -> g.asJsonObject["network"].asJsonArray.map { it.asJsonObject["ip_list"].asJsonArray[0].asString } }
        assertTrue(Core.currentProfile!!.first.host in ips)
        CoreServerManager.cancelConnection() // the next test starts disconnected
        assertTrue(driver.runUntil({ !CoreServerManager.isConned() }, 5000))
    }

    @Test
    fun answersDecodeGzippedOrNotEmptyWithoutSaltAndKeepServerDate() {
        driver.run(2500) // the app's start requests (ip-info, version) are answered first: no other answer sets the date meanwhile
        val client = HttpClientFactory.buildClient(HttpConfig)
        fun get(path: String, vararg headers: Pair<String, String>) = client.newCall(Request.Builder()
            .url("https://api.service.example/$path").apply { headers.forEach { header(it.first, it.second) } }.build()).execute()

        for (encoding in listOf("gzip", "identity")) {
            get("api/v1/version/?lang=en", "Accept-Encoding" to encoding).use {
                assertEquals("1.1.0", JsonParser.parseString(it.body!!.string()).asJsonObject["data"].asJsonObject["version"].asString)
                assertEquals(it.headers.getDate("Date")!!, CoreServerManager.systemDate)
            }
        }
        // the live report answers plain JSON with no salt header
        get("live?statue=1").use { assertEquals("", it.body!!.string()) }
    }
}
