package app.util2

import kotlinx.coroutines.delay

internal class IcmpRunTask(
    private val pingEntity: PingEntity,
    private val timeoutSec: Int,
    private val pingCount: Int,
    private val callback: (PingEntity) -> Unit
) {

    suspend fun run() {
        val address = pingEntity.address
        // Skips "0" and any address without a dot.
        if (address == "0" || !address.contains(".")) {
            return
        }

        val process = PingUtil.execPing(address, timeoutSec, pingCount) ?: return

        // Both output and error streams are drained in the background so the ping process never
        // stalls on a full pipe.
        val inputReader = PingStreamReader(process.errorStream, "ERROR:$address", pingEntity)
        inputReader.readStreamInBackground()
        val errorReader = PingStreamReader(process.inputStream, "OUTPUT:$address", pingEntity)

        errorReader.readStreamInBackground(PingResultListener(callback))

        // With timeoutSec 2 the budget is 2000 and each failed poll subtracts 50, so at most 40
        // polls.
        var totalTimeout = timeoutSec * 1000
        var interval = 50

        while (totalTimeout > 0) {
            try {
                // Throws IllegalThreadStateException while ping is still running, which drives the
                // retry.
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
