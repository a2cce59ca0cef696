/*
 * Keeps a live list of server groups for the UI, built from the local database and refreshed from
 * the server. getGroupsFromNet asks ServerRepository for the groups, replaces the stored data with
 * the response, then calls getGroupsFromDao with a ping refresh. getGroupsFromDao reads the groups
 * for a query type, attaches their nodes, and has pkgData fill in open state, connection flag and
 * stored ping off the main thread before publishing on Main. computeServerPing pings every node,
 * saves usable results, copies them into the published list and posts it again.
 */
package com.snail.main.model

import android.graphics.drawable.Drawable
import android.util.Log
import api.service.ServerRepository
import app.config.LoadListenerHolder
import app.net.call.ApiStatus
import app.util2.PingEntity
import app.util2.PingUtil
import com.github.shadowsocks.Core
import com.snail.main.R
import com.snail.main.dao.CoreDao
import com.snail.net.http.callback.HandleErrorCallBack
import com.snail.utils.TBLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GroupRepository : LoadListenerHolder() {
    /**
     * Set on Main by getGroupsFromDao and posted again after each ping round; the ping round edits
     * the objects already in this list.
     */
    var groups: TBLiveData<List<Group>> = TBLiveData()

    /**
     * Changes each group and node in place and returns the same list, on Dispatchers.Default so
     * the DAO reads stay off Main.
     */
    private suspend fun pkgData(groups: List<Group>) = withContext(Dispatchers.Default) {
        val usrConn = CoreServerManager.connStateInfo.value?.currentUsrConn
        val autoEntity = CoreServerManager.connStateInfo.value?.currentItem
        groups.forEach { group ->
            val groupOpenState = CoreDao.groupOpenStateDao().query(group.g_id)
            // A group with no stored open state shows as closed.
            group.isOpen = groupOpenState?.isOpen ?: false
            group.network?.let { item ->
                item.forEach {
                    if (usrConn != null || autoEntity != null) {
                        // A node is marked connected only while the status is CONNECTED. A
                        // user-chosen connection takes priority over the automatic item. For
                        // example, usrConn with freeType 1 and network_id 5 marks only node n_id
                        // 5, while freeType 0 or 2 marks no node.
                        if (CoreServerManager.connStateInfo.value?.connectionStatus == ConnectionInfo.CONNECTED) {
                            if (usrConn != null)
                                it.isConnected = usrConn.freeType != 0 && usrConn.freeType != 2 && usrConn.network_id == it.n_id
                            else
                                it.isConnected = (autoEntity!!.n_l != 0 && it.n_id == autoEntity.n_id)
                        } else it.isConnected = false
                    } else it.isConnected = false
                    val pingEntity = CoreDao.pingDao().findByNid(it.n_id)
                    // A node with no stored ping gets 0 here.
                    it.ping = pingEntity?.tms ?: 0L
                }
            }
        }
        groups
    }


    fun changeGroupOpenStatus(groupId: Long, isOpen: Boolean) {
        CoreDao.groupOpenStateDao().saveState(GroupOpenState(groupId, isOpen))
    }

    /**
     * Runs the DAO reads on the calling thread; an unknown queryType gives an empty list. The VIP
     * query reads stored type 1 and the free query reads type 0.
     */
    fun getGroupsFromDao(queryType: Int, needRefreshPing: Boolean = false) {
        val groupList = when (queryType) {
            QUERY_TYPE_ALL -> CoreDao.groupDao().getAllGroup()
            QUERY_TYPE_VIP -> CoreDao.groupDao().getGroupByType(1)
            QUERY_TYPE_FREE -> CoreDao.groupDao().getGroupByType(0)
            else -> listOf()
        }
        groupList.forEach { group ->
            group.network =
                CoreDao.groupItemDao().getGroupItemByGidAndType(group.g_id, group.g_l)
        }
        GlobalScope.launch(Dispatchers.Main) {
            groups.value = pkgData(groupList)
            if (needRefreshPing) {
                // 更新ping
                val foundGroups = if (queryType == QUERY_TYPE_ALL) groupList else CoreDao.groupDao().getAllGroup()
                computeServerPing(foundGroups, false)
            }
        }
    }

    fun getGroupsFromNet(queryType: Int) {
        getLoadListener()?.onLoadStart()
        val data = HandleErrorCallBack<List<Group>>(
            { result ->
                GlobalScope.launch(Dispatchers.Main) {
                    // This child launch is queued on Main, so onLoadSuccess below runs before the
                    // stored data is replaced and read back.
                    launch { // 异步保存数据和更新ping
                        CoreDao.clearAllData()
                        CoreDao.groupDao().saveAll(result!!)
                        result?.forEach {
                            // Each node is stamped with its parent's g_id so that
                            // getGroupItemByGidAndType can find it later.
                            CoreDao.groupItemDao().saveGroupItems(it.network.orEmpty().toMutableList().also { items ->
                                items.forEach { item ->
                                    item.g_id = it.g_id
                                }
                            })
                        }
                        getGroupsFromDao(queryType, true)
                    }
                    getLoadListener()?.onLoadSuccess()
                }
            },
            { code, _ ->
                if (code == ApiStatus.NO_SERVER) {
                    CoreDao.clearAllData()
                    groups.value = emptyList()
                }
                getLoadListener()?.onLoadFailure()
            })
        ServerRepository.loadServerGroups(data)
    }

    /**
     * Lets only one ping round run at a time; it is reset only inside the ping callback.
     */
    var inPingTask = false
    var lastPingTime = 0L
    private fun computeServerPing(groups: List<Group>, forceRefresh: Boolean) {
        if (inPingTask) return
        inPingTask = true
        val pingReqs = mutableListOf<PingEntity>()
        groups.forEach { group ->
            group.network?.forEach { node ->
                pingReqs.add(PingEntity(node.ip_list?.firstOrNull() ?: "", nid = node.n_id))
            }
        }
        PingUtil.ping(pingReqs, pingCount = 3) {
            Log.e("TEST", "ping $it")
            val pingEntityDao = CoreDao.pingDao()
            // Only times from 1 to 99998 are saved, and other results are dropped.
            pingEntityDao.saveAll(it.filter { result -> result.tms in 1..99998 }
            )
            this.groups.value.pkgPing()
            lastPingTime = System.currentTimeMillis()
            GroupRepository.groups.postValue(this.groups.value)
            inPingTask = false
        }
    }

    /**
     * Nodes with no stored ping get -1 here, where pkgData uses 0.
     */
    private fun List<Group>?.pkgPing() {
        this?.forEach { group ->
            group.network?.forEach { nodeInfo ->
                val pingEntity = CoreDao.pingDao().findByNid(nodeInfo.n_id)
                nodeInfo.ping = pingEntity?.tms ?: -1
            }
        }
    }

    /**
     * Query types handled by getGroupsFromDao.
     */
    const val QUERY_TYPE_ALL = 0
    const val QUERY_TYPE_VIP = 1
    const val QUERY_TYPE_FREE = 2

    /**
     * For example, 120 gives stable, 300 or 450 gives slower, and 451, 0 or -1 gives slow.
     */
    fun getPingStateDrawable(ping: Long): Drawable? {
        val resId = when (ping) {
            in 1..299 -> R.mipmap.icon_ps_stable
            in 300..450 -> R.mipmap.icon_ps_slower
            else -> R.mipmap.icon_ps_slow
        }
        return Core.app.getDrawable(resId)
    }

}
