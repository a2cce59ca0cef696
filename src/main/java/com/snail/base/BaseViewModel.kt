/*
 * View model base that binds itself to an activity's lifecycle as an observer and forwards show
 * and hide signals to one optional listener. attachActivity stores the activity and registers for
 * lifecycle events. The ON_DESTROY handler unregisters, drops the activity reference and calls
 * clearResources.
 */
package com.snail.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Set by attachLifecycle. release reads it, so attachLifecycle must have run before release is
     * called.
     */
    lateinit var lifecycle: Lifecycle

    var activity: BaseActivity? = null
        protected set

    open fun attachLifecycle(owner: LifecycleOwner) {
        lifecycle = owner.lifecycle
        lifecycle.addObserver(this)
        observeLifecycle(lifecycle, owner)
    }

    open fun observeLifecycle(lifecycle: Lifecycle, owner: LifecycleOwner) {}

    fun attachActivity(activity: BaseActivity) {
        this.activity = activity
        attachLifecycle(activity)
    }

    open fun clearResources() {}


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun release() {
        lifecycle.removeObserver(this)
        activity = null
        clearResources()
    }

    fun notifyHide() {
        // Does nothing when no listener has been set.
        listener?.onHide()
    }

    fun notifyShow() {
        listener?.onShow()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun onStop() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onTargetLaunch() {}

    private var listener: ViewModelListener? = null

    fun setViewModelListener(listener: ViewModelListener?) {
        this.listener = listener
    }

    interface ViewModelListener {
        fun onShow()
        fun onHide()
    }


}
