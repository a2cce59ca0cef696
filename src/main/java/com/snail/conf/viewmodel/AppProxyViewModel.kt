/*
 * View model that starts the proxied-app lookup when it is created. It calls notifyShow each time
 * the manager's loading value delivered to it is false, for as long as the owner is alive.
 */
package com.snail.conf.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.proxy.AppProxyManager
import com.snail.base.BaseViewModel

class AppProxyViewModel : BaseViewModel(){
    init {
        AppProxyManager.getProxiedApps()
    }

    override fun observeLifecycle(lifecycle: Lifecycle, owner: LifecycleOwner) {
        AppProxyManager.getLoading().observe(owner,{ isLoading ->onEnabledChanged(isLoading) })
    }

    private fun onEnabledChanged(isLoading: Boolean) {
        if (!isLoading){
            notifyShow()
        }
    }

}
