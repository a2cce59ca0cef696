package com.snail.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.snail.main.model.CoreServerManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

/** While connected to a limited node (n_l 1), the 10-minute server-hb and the 1-minute live report. */
class HeartbeatTest : AppTest() {
    private val rx = TestScheduler()

    /** Runs the app while Rx time (the app's timers and request delays) moves a second per step. */
    private fun runRx(millis: Long = 8000, cond: () -> Boolean) =
        assertTrue(driver.runUntil({ rx.advanceTimeBy(1, TimeUnit.SECONDS); cond() }, millis))

    private fun minutes(n: Long) {
        rx.advanceTimeBy(n, TimeUnit.MINUTES)
        driver.run(1500)
    }

    private fun backFromResult(main: MainActivity) {
        runRx { driver.top() is RstPage }
        driver.top()!!.onBackPressed()
        runRx { driver.top() === main }
    }

    private fun hbs() = backend.requests().count { it.path == "/api/v1/server-hb/" }
    private fun lives(statue: String) = backend.lives().count { it["statue"] == statue }

    @Test
    fun heartbeatsRunWhileConnectedAndStopOnEitherClose() {
        val main = launchToMain()
        RxJavaPlugins.setComputationSchedulerHandler { rx }
        main.findViewById<View>(R.id.main_select_btn).performClick()
        runRx { driver.top() is ServerListAty }
        val rv = driver.top()!!.findViewById<RecyclerView>(R.id.sevlist_content_list)
        runRx { (0 until rv.childCount).any { rv.getChildAt(it).findViewById<TextView>(R.id.tv_sevlistitem_name).text == "United Kingdom - London" } }
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_sevlistitem_name).text == "United Kingdom - London" }.performClick()
        runRx { hbs() == 1 && lives("1") == 1 }

        minutes(10)
        runRx { hbs() == 2 && lives("1") == 11 }

        // the user's close: a last live report with statue 0, then neither timer runs
        backFromResult(main)
        main.findViewById<View>(R.id.glb_action).performClick()
        runRx { lives("0") == 1 }
        minutes(20)
        assertEquals(listOf(2, 11), listOf(hbs(), lives("1")))

        // the server answers 20029 (device offline): the connection closes, reports it, and the timers stop
        backFromResult(main)
        main.findViewById<View>(R.id.glb_action).performClick()
        runRx { CoreServerManager.isConned() && hbs() == 3 }
        backFromResult(main)
        backend.forceCode("server-hb", 20029)
        minutes(10)
        runRx { hbs() == 4 && !CoreServerManager.isConned() && lives("0") == 2 }
        val live = lives("1")
        minutes(20)
        assertEquals(listOf(4, live), listOf(hbs(), lives("1")))
        assertEquals(main.getString(R.string.vpn_connect), main.findViewById<TextView>(R.id.glb_action).text.toString())
        backend.forceCode("server-hb", 0)
        // the next connection has its server-hb again
        main.findViewById<View>(R.id.glb_action).performClick()
        runRx { CoreServerManager.isConned() && hbs() == 5 }
    }
}
