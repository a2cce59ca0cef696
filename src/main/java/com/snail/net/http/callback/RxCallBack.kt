package com.snail.net.http.callback

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import app.net.call.ApiStatus

abstract class RxCallBack<T>(success:(T)->Unit, failed:(ApiStatus,String?) -> Unit) : f.a.u.a<T>(),
    LifecycleObserver {
    var successCallback:((T)->Unit)? = null
    var failCallback:((ApiStatus,String?) -> Unit)? = null

    init {
        this.successCallback = success
        this.failCallback = failed
    }

    /**
     * 宿主生命周期进入 ON_DESTROY 时回调
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun handleLifecycle(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY acts here.
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                a()
            }
            else -> {
            }
        }
    }

    override fun c() {
    }

    override fun j(e: Throwable) {

        // The error is mapped before failCallback runs, so it receives the mapped status plus the
        // original message. c() follows and is empty here.
        val errorMsg = parseError(e);

        if (null != this.failCallback) {
            this.failCallback!!(errorMsg, e.message)
        }

        c()
    }

    abstract fun parseError(e: Throwable): ApiStatus

    override fun l(t: T) {
        try {
            this.successCallback?.let {
                this.successCallback!!(t)
            }
        } catch (e: Exception) {
            // An exception thrown by the success callback goes through j, so failCallback runs for
            // it.
            j(e)
        }
    }
}
