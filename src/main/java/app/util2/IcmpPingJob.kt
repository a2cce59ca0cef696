/*
 * Starts one ICMP run task for a single PingEntity as a coroutine on Dispatchers.IO in the
 * caller's scope, returning its Job so it can be cancelled; a null onItem becomes a no-op.
 */
package app.util2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object IcmpPingJob {
    fun pingItemAsync(
        scope: CoroutineScope,
        pingCount: Int,
        timeoutSec: Int,
        onItem: ((PingEntity) -> Unit)?,
        item: PingEntity
    ): Job =
        scope.launch(Dispatchers.IO) { IcmpRunTask(item, pingCount, timeoutSec, onItem ?: {}).run() }
}
