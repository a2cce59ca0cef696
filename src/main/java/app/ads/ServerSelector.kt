/*
 * Chooses a server by pinging every connection and racing the result against a three-second
 * timeout. PingCompleteHandler makes the pick through chooseConnCoroutine, which cancels the
 * timeout; if the timeout fires first it sets interrupted and picks a random connection. Once
 * interrupted is set, later calls skip pinging and pick at random.
 */
package app.ads

import android.os.Handler
import android.os.Looper
import app.util2.PingEntity
import app.util2.PingUtil
import com.snail.main.model.UsrConn
import com.orhanobut.logger.Logger
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

internal class ServerSelector {
    /**
     * Network ID of the last pick; -1 until one is made, and left out of the next round's ping
     * candidates.
     */
    var selectedNetworkId: Long = -1L
    var interrupted = false
    var mainHandler = Handler(Looper.getMainLooper())

    fun chooseBestServer(conns: List<UsrConn>, bestServer: (UsrConn) -> Unit) {
        val list = ArrayList<PingEntity>(conns.size)
        for (conn in conns) {
            list.add(PingEntity(conn.ip, nid = conn.network_id))
        }
        val randomIndex = Ref.IntRef()
        val randomFlag = Ref.BooleanRef()
        Logger.d("Server list ${conns}")
        val isComplete = AtomicBoolean(false)
        if (!interrupted) {
            PingUtil.ping(
                list,
                1,
                3,
                null,
                PingCompleteHandler(
                    randomFlag,
                    this,
                    conns,
                    randomIndex,
                    bestServer,
                    isComplete,
                )
            )
            // Fall back to a random server if pinging has not finished in time
            mainHandler.postDelayed({
                Logger.d("delay check $isComplete")
                if (!isComplete.get()) {
                    interrupted = true
                    bestServer(conns[conns.indices.random()])
                }
            }, 3000L)
        } else {
            Logger.d("isInterrupt invoke")
            bestServer(conns[conns.indices.random()])
        }
    }

    /**
     * Maps each ping to the first connection with the same network ID, keeping ping order, or null
     * where none matches.
     */
    fun matchConnsToPings(list: List<PingEntity>, conns: List<UsrConn>): List<UsrConn?> {
        val matched = ArrayList<UsrConn?>(list.size)
        for (ping in list) {
            var match: UsrConn? = null
            for (conn in conns) {
                if (ping.nid == conn.network_id) {
                    match = conn
                    break
                }
            }
            matched.add(match)
        }
        return matched
    }
}
