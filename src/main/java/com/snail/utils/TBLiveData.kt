package com.snail.utils

import android.util.Log

import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class TBLiveData<T> : MutableLiveData<T> {

    constructor() : super()

    constructor(value: T) : super(value)

    /**
     * Unless sticky is true, the new observer's wrapper is marked as having seen the current
     * version, so that value is not dispatched to it again.
     */
    fun observe(owner: LifecycleOwner, observer: Observer<in T>, sticky: Boolean = false) {
        super.observe(owner, observer)
        if (!sticky) {
            syncChangedVersion(this as MutableLiveData<Any?>, observer)
        }
    }

    /**
     * The base call dispatches the current value at once, so unless sticky is true the gate drops
     * that one delivery; the drop already marks the wrapper as having seen that version.
     */
    fun observeForever(observer: Observer<in T>, sticky: Boolean = false) {
        var added = sticky
        val gate = Observer<T> { if (added) observer.onChanged(it) }
        super.observeForever(gate)
        added = true
    }

    // use reflection to mark the observer as up to date, so it skips the value already set (sticky event)
    private fun syncChangedVersion(liveData: MutableLiveData<Any?>, observer: Observer<*>) {
        try {
            val mVersionField =
                MutableLiveData::class.java.superclass?.getDeclaredField("mVersion")
            mVersionField?.isAccessible = true
            // If the version cannot be read, -1 is used, which is LiveData's starting version.
            val mVersion = mVersionField?.get(liveData) ?: -1

            MutableLiveData::class.java.superclass?.getDeclaredField("mObservers")?.apply {
                isAccessible = true
                //get mObservers
                val mObservers = get(liveData)
                //call mObservers#get
                val map = mObservers as? SafeIterableMap<*, *>
                // The lookup uses this exact method name with a single Object parameter. If it is
                // absent, the exception is caught below and the observer stays sticky.
                val entry =
                    SafeIterableMap::class.java.getDeclaredMethod(
                        "get",
                        Any::class.java
                    )
                entry.isAccessible = true
                val observerWrapEntry = entry.invoke(
                    map,
                    observer
                ) as? Map.Entry<*, *>
                val observerWrapper = observerWrapEntry?.value
                //observerWrapper#mLastVersion
                val lastVersionField = observerWrapEntry?.value?.javaClass?.superclass
                    ?.getDeclaredField("mLastVersion")
                lastVersionField?.apply {
                    isAccessible = true
                }?.set(observerWrapper, mVersion)
            }
        } catch (e: Exception) {
            // Any reflection failure is only logged, and the observer keeps sticky behaviour.
            Log.e("LiveDataEventBus", e.toString())
        }
    }}
