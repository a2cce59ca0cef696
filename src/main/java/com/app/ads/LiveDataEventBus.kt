/*
 * Keeps one TBLiveData per event id, created on first request under the object's lock, and sets
 * every posted value on the main thread. A null owner sends the observer to observeForever; any
 * other owner goes to observe.
 */
package com.app.ads

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.ads.SparseArrayFactory
import com.snail.utils.TBLiveData

/**
 * The app's event bus: one [TBLiveData] channel per event id (see TBMainEvent, TBADEvent).
 * A sticky observer also gets the value posted before it subscribed.
 */
object LiveDataEventBus {
    private val channels = SparseArrayFactory().invoke()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun channel(id: Int): TBLiveData<Any?> =
        (channels.get(id) ?: TBLiveData<Any?>().also { channels.put(id, it) }) as TBLiveData<Any?>

    fun post(id: Int, value: Any?) {
        // LiveData values may only be set on the main thread, so posts from other threads are
        // queued on the main handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) channel(id).value = value
        else mainHandler.post { channel(id).value = value }
    }

    /**
     * Identical to post; whether an earlier value reaches an observer depends on the observer's
     * sticky flag.
     */
    fun postSticky(id: Int, value: Any?) = post(id, value)

    fun <T> observe(owner: LifecycleOwner?, observer: Observer<T>, id: Int) =
        observeWith(owner, observer, id, false)

    @Suppress("UNCHECKED_CAST")
    fun <T> observeWith(owner: LifecycleOwner?, observer: Observer<T>, id: Int, sticky: Boolean) {
        val o = observer as Observer<in Any?>
        if (owner == null) channel(id).observeForever(o, sticky) else channel(id).observe(owner, o, sticky)
    }
}
