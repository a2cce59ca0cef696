/*
 * Runs on the main thread after pinging: picks a random connection, from those matching ping
 * candidates when randomFlag is set and from all connections otherwise, records its network ID on
 * the chooser and marks isComplete.
 */
package app.ads

import app.util2.PingEntity
import com.snail.main.model.UsrConn
import com.orhanobut.logger.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

internal fun chooseConnCoroutine(
    pingList: List<PingEntity>,
    randomFlag: Ref.BooleanRef,
    chooser: ServerSelector,
    candidates: List<PingEntity>,
    connections: List<UsrConn>,
    randomIndex: Ref.IntRef,
    onChosen: (com.snail.main.model.UsrConn) -> Unit,
    isComplete: AtomicBoolean,
) {
    Logger.d("PingList ${pingList}")
    val conn: UsrConn?
    // Pick among the ping candidates if there are any, otherwise among all connections
    if (randomFlag.element) {
        val list = chooser.matchConnsToPings(candidates, connections)
        conn = list[(0 until list.size).random()]
    } else {
        conn = connections[connections.indices.random()]
    }
    chooser.selectedNetworkId = conn!!.network_id
    val isRandom = !randomFlag.element
    Logger.d("Smart choose server isRandom:$isRandom random or origin index->${if (randomFlag.element) randomIndex.element else 0} ConnInfo:${conn}")
    // Cancels the three-second fallback posted by chooseBestServer; if it already fired it set
    // interrupted, so onChosen is skipped to avoid a second pick.
    chooser.mainHandler.removeCallbacksAndMessages(null)
    if (!chooser.interrupted) {
        onChosen(conn)
    }
    isComplete.set(true)
}
