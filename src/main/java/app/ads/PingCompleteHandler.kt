/*
 * Receives the finished ping results for ServerSelector: saves them, sorts by tms ascending and
 * keeps the successful pings other than the previously selected network as candidates, then
 * launches chooseConnCoroutine on the main dispatcher to make the final pick.
 */
package app.ads

import app.util2.PingEntity
import com.snail.main.dao.CoreDao
import com.snail.main.model.UsrConn
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

internal class PingCompleteHandler(
    private val randomFlag: Ref.BooleanRef,
    private val chooser: ServerSelector,
    private val connections: List<UsrConn>,
    private val randomIndex: Ref.IntRef,
    private val onChosen: (com.snail.main.model.UsrConn) -> Unit,
    private val isComplete: AtomicBoolean,
) : (List<PingEntity>) -> Unit {
    override fun invoke(newList: List<PingEntity>) {
        Logger.d("Complete Ping")
        CoreDao.pingDao().saveAll(newList)
        val sorted = newList.sortedWith(PingDelayComparator())
        val list = ArrayList<PingEntity>()
        // Candidates leave out the previously selected server
        for (ping in sorted) {
            if (ping.nid != chooser.selectedNetworkId && ping.isSuccess) {
                list.add(ping)
            }
        }
        // randomFlag tells chooseConnCoroutine whether to choose among these candidates; with
        // none, for example when every ping failed or only the previous server answered, it picks
        // from all connections.
        randomFlag.element = list.isNotEmpty()
        GlobalScope.launch(Dispatchers.Main) {
            chooseConnCoroutine(
                newList,
                randomFlag,
                chooser,
                list,
                connections,
                randomIndex,
                onChosen,
                isComplete,
            )
        }
    }
}
