/*
 * Pings a list of PingEntity items concurrently and reports when every batch has been started and
 * waited on, and can also run the system ping command. ping records a start time and launchPing
 * starts one GlobalScope coroutine that launches one IcmpPingJob per item, 25 per batch, waiting
 * between batches before calling onPingEnd. startTime is read only for the debug summary.
 */
package app.util2

import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.math.ceil

object PingUtil {
    private var startTime: Long = 0
    /**
     * False by default with no setter here, so log prints nothing and the summary block in
     * launchPing is skipped.
     */
    private var debug = false

    internal fun log(msg: String) {
        if (!debug) return
        Log.i(
            "testPing", msg
        )
    }

    fun isDebug() = debug

    /**
     * 执行ping
     */
    fun execPing(hostName: String, pingCount: Int, timeOutSec: Int): Process? {
        // Returns the started process without waiting for it; null when exec throws IOException.
        return createPingProcess(
            hostName,
            pingCount,
            timeOutSec
        )
    }

    /**
     * 多线程 并发ping
     *
     * onPingItem 每个对象ping结束时候的回调
     * onPingEnd 最终一轮的回调
     */
    fun ping(
        waitList: List<PingEntity>,
        pingCount: Int = 1,
        timeoutSec: Int = 1,
        onPingItem: ((PingEntity) -> Unit)? = null,
        onPingEnd: (List<PingEntity>) -> Unit
    ) {
        startTime = System.currentTimeMillis()
        launchPing(
            waitList,
            pingCount,
            timeoutSec,
            onPingItem,
            onPingEnd
        )
    }

    private fun launchPing(
        waitList: List<PingEntity>,
        pingCount: Int,
        timeoutSec: Int,
        onPingItem: ((PingEntity) -> Unit)?,
        onPingEnd: (List<PingEntity>) -> Unit
    ) {
        // onPingEnd is called at the end of this block's own body, which can come before ping jobs
        // that were not cancelled have finished.
        GlobalScope.launch {
            val size: Int = waitList.size
            // For example 60 items give ceil(2.4) = 3 batches: indices 0–24, 25–49 and 50–59.
            val batchCount = ceil(size / 25.toDouble()).toInt()
            val pendingJobs = mutableListOf<Job>()
            (0 until batchCount).forEach { idx ->
                val min = 25 * idx
                // coerceAtMost keeps the last batch's end at size so subList does not overrun.
                val maxIdx = min.plus(25).coerceAtMost(size)
                val src = waitList.subList(min, maxIdx)
                src.forEach {
                    pendingJobs.add(
                        IcmpPingJob.pingItemAsync(
                            this,
                            pingCount,
                            timeoutSec,
                            onPingItem,
                            it
                        )
                    )
                }
                // Each batch waits 500 ms after launching its jobs before checking results.
                delay(1000 / 2)
                // True only when every item in this batch already reports success; then the next
                // batch starts at once.
                val hasSuccess = src.all { it.isSuccess }
                // Otherwise the batch waits pingCount seconds in all; for example pingCount 2 adds
                // 1500 ms after the first 500 ms.
                if (!hasSuccess) delay(pingCount * 1000.toLong() - 1000 / 2)
                // pendingJobs holds the jobs of every batch launched so far, so earlier batches
                // are cancelled too; cancelling a finished job has no effect.
                if (!hasSuccess) pendingJobs.forEach { it.cancel() }
            }

            if (debug) {
                val successCount = waitList.count { it.isSuccess }
                val endTime = System.currentTimeMillis()
                val cost = endTime - startTime
                log(
                    "ICMP" +
                            "结果" +
                            "成功" +
                            " " +
                            "Ping Total Size: " +
                            size +
                            " successList Size:" +
                            successCount +
                            "总耗时: " + cost + "\n" +
                            " \n"
                )
            }

            // This is the same list passed in, so results are read from the entities themselves.
            onPingEnd.invoke(waitList)
        }
    }

    /**
     * 创建一个ping进程
     */
    private fun createPingProcess(hostName: String, pingCount: Int, timeOutSec: Int): Process? {
        val runtime = Runtime.getRuntime() // 获得Runtime对象
        // -c sets the number of echo requests and -w the overall deadline in seconds; exec splits
        // this string on whitespace without a shell.
        val ping = "ping -c $pingCount -w $timeOutSec $hostName"
        return try {
            runtime.exec(ping)
        } catch (e: IOException) {
            null
        }
    }
}
