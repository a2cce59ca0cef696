/*
 * Pings the address of one PingEntity through a process started by PingUtil. The error stream and
 * the output stream are each read on background coroutines. Parsed averages from the output stream
 * reach the callback through PingResultListener. The task then polls the exit status until the
 * process ends or the time budget runs out. An address equal to "0" or without a dot returns
 * early, and so does a process that fails to start.
 */
package app.util2

import kotlinx.coroutines.delay

internal class IcmpRunTask(
    private val pingEntity: PingEntity,
    private val pingCount: Int,
    private val timeoutSec: Int,
    private val callback: (PingEntity) -> Unit
) {

    suspend fun run() {
        val address = pingEntity.address
        if (address == "0" || !address.contains(".")) {
            return
        }

        val process = PingUtil.execPing(address, pingCount, timeoutSec) ?: return

        val errorReader = PingStreamReader(process.errorStream, "ERROR:$address", pingEntity)
        errorReader.readStreamInBackground()
        val inputReader = PingStreamReader(process.inputStream, "OUTPUT:$address", pingEntity)

        inputReader.readStreamInBackground(PingResultListener(callback))

        // With pingCount 2 the budget is 2000 and each failed poll subtracts 50, so at most 40
        // polls.
        var totalTimeout = pingCount * 1000
        var interval = 50

        // exitValue throws IllegalThreadStateException while the process is still running, so each
        // catch means "not finished yet". If the budget runs out, the loop ends without calling
        // setAlive.
        while (totalTimeout > 0) {
            try {
                val exitValue = process.exitValue()
                pingEntity.setAlive(exitValue == 0)
                break
            } catch (e: IllegalThreadStateException) {
                delay(interval.toLong())
                totalTimeout -= interval
            }
        }
    }
}
