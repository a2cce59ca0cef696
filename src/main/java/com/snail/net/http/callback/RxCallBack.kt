package com.snail.net.http.callback

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import app.net.call.ApiStatus

abstract class RxCallBack<T>(success:(T)->Unit, failed:(ApiStatus,String?) -> Unit) : io.reactivex.observers.DisposableObserver<T>(),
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
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun handleLifecycle(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY acts here.
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                dispose()
            }
            else -> {
            }
        }
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {

        // The error is mapped before failCallback runs, so it receives the mapped status plus the
        // original message. onComplete() follows and is empty here.
        val errorMsg = parseError(e);

        if (null != this.failCallback) {
            this.failCallback!!(errorMsg, e.message)
        }

        onComplete()
    }

    abstract fun parseError(e: Throwable): ApiStatus

    override fun onNext(t: T & Any) {
        try {
            this.successCallback?.let {
                this.successCallback!!(t)
            }
        } catch (e: Exception) {
            // An exception thrown by the success callback goes through onError, so failCallback
            // runs for it.
            onError(e)
        }
    }
}
