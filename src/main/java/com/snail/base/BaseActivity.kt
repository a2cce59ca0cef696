/*
 * Base class for screens that fixes the lifecycle order and exposes hook methods for subclasses,
 * since the lifecycle callbacks themselves are final. onCreate sets the binding and runs
 * onPreCreate, then sets up data and event observation. onDestroy runs the subclass hook,
 * dismisses the progress dialog and clears the handler before super.onDestroy, then calls
 * releaseResources. View models obtained here are tied to this activity and its lifecycle.
 */
package com.snail.base

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.app.ads.LiveDataEventBus
import app.config.ProxyConfigBuilder
import app.util2.DialogFactory
import com.github.shadowsocks.Core

abstract class BaseActivity : FragmentActivity() {
    /**
     * Created on first access. onDestroy removes every pending callback and message from it, so
     * posted work does not run after destruction.
     */
    val mainHandler: Handler by lazy {  Handler(Looper.getMainLooper()) }

    /**
     * Lazy, so the dialog is only built on first access. The isShowing check in onDestroy builds
     * it even if it was never shown.
     */
    val progressDialog: Dialog by lazy { DialogFactory.createProgressDialog(this,false) }

    abstract fun getBinding(): ProxyConfigBuilder

    @JvmField
    var skipCreate = false
    fun launchActivity(clazz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, clazz)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent, null)
    }

    /**
     * Attaches the view model to this activity and its lifecycle on every call. The view model's
     * ON_DESTROY handler detaches it, so a newly created activity must call this again to
     * re-attach the instance the provider keeps.
     */
    fun <T : BaseViewModel> obtainViewModel(viewModelClazz: Class<T>): T {
        val viewModel = ViewModelProvider(this).get(
            viewModelClazz
        )
        viewModel.attachActivity(this)
        return viewModel
    }

    open fun onPreCreate(savedInstanceState: Bundle?) {}
    open fun onAppRestart() {}
    open fun onPostStart() {}
    open fun onPreDestroy() {}

    abstract fun initData(bundle: Bundle?)

    fun setBinding(binding: ProxyConfigBuilder) {
    }

    fun initDefaults() {}

    fun restoreState(savedInstanceState: Bundle) {}

    open fun observeEvents(bus: LiveDataEventBus) {}
    abstract fun releaseResources()

    /**
     * Order matters: binding and defaults are set before onPreCreate, and if onPreCreate sets
     * skipCreate, this returns right after super.onCreate and none of the later setup runs.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        setBinding(getBinding())
        initDefaults()
        onPreCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        if (skipCreate) return

        // Set only after the skip check, so a skipped activity never becomes the Core's top
        // activity.
        Core.currentTopAty = this
        initData(savedInstanceState)
        observeEvents(LiveDataEventBus)
        if (savedInstanceState != null) restoreState(savedInstanceState)
    }

    final override fun onRestart() {
        super.onRestart()
        onAppRestart()
    }

    final override fun onStart() {
        super.onStart()
        onPostStart()
    }

    final override fun onDestroy() {
        // The hook runs first, while the dialog and handler are still live. releaseResources runs
        // last, after super.onDestroy.
        onPreDestroy()
        if (progressDialog.isShowing){
            progressDialog.dismiss()
        }
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        releaseResources()
    }

}
