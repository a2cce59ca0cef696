/*
 * View model for the server list. It exposes GroupRepository's groups and the shared connection
 * state, and reloads groups from the local store or the network. It registers as the repository's
 * load listener, so a load start calls notifyHide and either a success or a failure calls
 * notifyShow.
 */
package com.snail.main.viewmodel

import app.config.LoadListener
import com.snail.base.BaseViewModel
import com.snail.main.model.ConnectionInfo
import com.snail.main.model.CoreServerManager
import com.snail.main.model.Group
import com.snail.main.model.GroupRepository

import androidx.lifecycle.MutableLiveData

class ServerListViewModel : BaseViewModel(), LoadListener {
    private val groups = GroupRepository.groups
    private val connStateInfo = CoreServerManager.connStateInfo

    init {
        // From construction on, this instance receives GroupRepository's load events.
        GroupRepository.setLoadListener(this)
    }

    fun refreshGroupsFromDao() {
        // The 0 argument is passed to the repository unchanged, just as in refreshGroupsFromNet.
        GroupRepository.getGroupsFromDao(0)
    }

    fun refreshGroupsFromNet() {
        // Hidden before the network load; onLoadSuccess or onLoadFailure shows it again.
        notifyHide()
        GroupRepository.getGroupsFromNet(0)
    }

    override fun onLoadStart() {
        notifyHide()
    }

    override fun onLoadSuccess() {
        notifyShow()
    }

    override fun onLoadFailure() {
        notifyShow()
    }

    fun getConnStateInfo(): MutableLiveData<ConnectionInfo> {
        return connStateInfo
    }

    fun getGroups(): MutableLiveData<List<Group>> {
        return groups
    }
}
