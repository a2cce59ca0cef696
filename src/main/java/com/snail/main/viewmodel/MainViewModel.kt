/*
 * View model for the main screen. It exposes CoreServerManager's connection state, derives the
 * status flags from its latest value, and passes connect, interrupt and close requests on to
 * CoreServerManager. It also drives a notice banner: loadNotices joins the server's notices into
 * one string, and showNotification writes it into notificationState along with the needSwitch
 * flag. onTargetLaunch loads ad configs into AdManager.
 */
package com.snail.main.viewmodel

import com.snail.base.BaseViewModel
import com.snail.main.AdManager
import com.snail.main.dao.CoreDao
import com.snail.main.model.ConnectionInfo
import com.snail.main.model.CoreServerManager
import com.snail.main.model.GroupItem
import com.snail.main.model.NotificationState
import com.snail.net.http.callback.HandleErrorCallBack
import com.snail.utils.TBLiveData

import api.service.ServerRepository
import app.event.EventTracker
import app.net.call.ApiStatus
import app.util2.AppPrefs
import com.logger.core.AppLogger

import androidx.lifecycle.MutableLiveData

class MainViewModel : BaseViewModel() {


    /**
     * Taken once at construction from CoreServerManager and returned by getConnStateInfo.
     */
    private val connStateInfo = CoreServerManager.connStateInfo

    private val notificationState = TBLiveData(NotificationState())

    fun getConnStateInfo(): MutableLiveData<ConnectionInfo> {
        return connStateInfo
    }

    fun getCurrentGroupItem(): GroupItem? {
        // Finds the group stored as the last connection and attaches its saved ping time. ping is
        // -1 when no ping record exists for that n_id, and the method returns null when no group
        // matches.
        return CoreDao.groupItemDao().getGroupItemByID(AppPrefs.lastConn)?.apply {
            ping =
                CoreDao.pingDao().findByNid(n_id)?.tms ?: -1
        }
    }

    init {
        // The value of currentStatus is read and thrown away; only what its getter does on access
        // has any effect.
        CoreServerManager.currentStatus
    }

    fun interruptConnection() {
        CoreServerManager.interruptConn()
    }

    val isConnected: Boolean get() {
        // A null state value makes isConnected, isConnecting and isDisconnected all false.
        return connStateInfo.value?.connectionStatus == ConnectionInfo.CONNECTED
    }

    val isConnecting: Boolean get() {
        return connStateInfo.value?.connectionStatus == ConnectionInfo.CONNECTING
    }

    val isDisconnected: Boolean get() {
        return connStateInfo.value?.connectionStatus == ConnectionInfo.DISCONNTING
    }

    // 第一次通知 needSwitch 为 false，之后的通知均为 true
    fun showNotification(msg: String) {
        // The current NotificationState is changed in place and then posted again as the same
        // object; if the value is null, nothing is set and null is posted.
        notificationState.apply {
            value?.let {
                it.text = msg
                it.isShow = true
                it.needSwitch = needSwitch
            }
        }.postValue(notificationState.value)
        needSwitch = true
    }

    var needSwitch = false

    fun connectToGroup(group: GroupItem?) {
        CoreServerManager.startConnection(group)
    }

    fun loadNotices() {
        CoreServerManager.loadNoticeFormServer { success, list ->
            list?.let {
                val totalSB = StringBuilder()

                // Notices are joined with eight spaces between them and none after the last one,
                // so "A" and "B" give "A        B". A null entry appends the text null. The
                // success flag is ignored, and a null list shows nothing.
                list.forEachIndexed { index, info ->
                    totalSB.append(info?.c)
                    if (index < list.size - 1)
                        totalSB.append("        ")
                }

                showNotification(totalSB.toString())
            }
        }
    }

    override fun onTargetLaunch() {
        ServerRepository.loadAdConfigs(HandleErrorCallBack({ configs ->
            AppLogger.info("[AD]Domain request success $configs")
            AdManager.adConfigs = configs
        }, { code, msg ->
            if (code == ApiStatus.OVER_TIME) {
                EventTracker.trackEvent("adminads_timeout", null)
            }
            AppLogger.info("[AD]Domain request failed $msg")
        }, false))
    }

    fun closeServer() {
        AppLogger.info("[VPN]Perfrom close server")
        CoreServerManager.closeServer(true, true)
    }

}
