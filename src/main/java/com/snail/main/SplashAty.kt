/*
 * Runs the splash screen: it animates a "Loading...N%" label, fetches ad settings and ads, and
 * then moves on to the next screen. On each resume, while needsLoad is true, startLoading runs a
 * slow progress animation toward a random 70–90%. It also sends the network requests and starts an
 * ad loader. The loader's callbacks call animateProgressTo, which carries on from the shared
 * progress value up to 100 and then runs a launch or finish action. navigateNext shows the ad and
 * closes this screen on a hot start, or opens MainActivity first on a cold start.
 */
package com.snail.main

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import app.ads.AnimatorEndListener
import com.app.ads.LiveDataEventBus
import app.ads.DomainManager
import app.ads.SplashFinishAction
import app.ads.SplashLaunchAction
import api.service.ServerRepository
import app.config.ProxyConfig
import app.config.ProxyConfigBuilder
import app.event.EventTracker
import com.logger.core.AppLogger
import app.net.call.ApiStatus
import app.util2.AppPrefs
import app.util2.RxTimers
import com.github.shadowsocks.Core
import com.snail.base.BaseActivity
import com.snail.main.model.ADConfigs
import com.snail.main.model.CoreServerManager
import com.snail.net.http.callback.HandleErrorCallBack
import com.snail.ui.TBTextView

class SplashAty : BaseActivity() {

    companion object Launcher {
        /**
         * Sets the extras read by isHotStart and shouldShowAd; note that isHotStart defaults to
         * false when the extra is missing, while this launcher passes true by default.
         */
        fun start(context: Activity, isHot: Boolean = true, needShowAd: Boolean = true) {
            val intent = Intent(context, SplashAty::class.java).apply {
                putExtra("isHot", isHot)
                putExtra("needShowAd", needShowAd)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Created only in loadAdOrSkip when ads are wanted; while it is null, every showOrLoadDefault
     * call is skipped.
     */
    private var adDispatcher: AdManager.AdLoader? = null
    internal var adShown: Boolean = false
    /**
     * Last animated percentage, shared so a new animator continues from where the previous one
     * stopped.
     */
    private var progress: Int = 0
    private var loadingAnimator: ValueAnimator? = null
    internal var endAnimator: ValueAnimator? = null
    private var startTime: Long = 0
    /**
     * Stays true until the ad window closes; while true, onResume reruns startLoading, and
     * onAppRestart navigates only once it is false.
     */
    internal var needsLoad = true

    override fun onPreCreate(savedInstanceState: Bundle?) {
        super.onPreCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun getBinding(): ProxyConfigBuilder {
        return ProxyConfig().build()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Launched by bringing an existing task to front: close right away
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)

    }

    @SuppressLint("CheckResult")
    override fun onAppRestart() {
        super.onAppRestart()
        // Acts only after loading has ended and no ad window is open; after 200 ms it navigates
        // only if the top activity is a BaseActivity.
        if (!needsLoad && !AdManager.hasADWindow) {
            RxTimers.delayOnce(200L).subscribe {
                if (Core.currentTopAty is BaseActivity) {
                    navigateNext()
                }
            }
        }
    }

    internal fun navigateNext() {
        EventTracker.trackEvent(
            if (isHotStart()) "loading_complete_hotstart" else "loading_complete_coldstart",
            null
        )
        if (isHotStart()) {
            adDispatcher?.showOrLoadDefault()
            finish()
        } else {
            MainActivity.LAUNCHER.launch(this, null)
            // The splash screen finishes 500 ms after MainActivity is launched, not at once.
            RxTimers.delayOnce(500L).subscribe { finish() }
            adDispatcher?.showOrLoadDefault()
        }
    }


    override fun releaseResources() {
    }

    override fun onBackPressed() {
    }

    private fun cancelAnimator(animator: ValueAnimator) {
        animator.removeAllUpdateListeners()
        animator.end()
    }

    /**
     * Example: 1200 ms elapsed gives 800 ms remaining; 2500 ms elapsed gives the 500 ms floor;
     * exactly 2000 ms gives 0.
     */
    internal fun remainingSplashTime(): Long {
        val elapsed = System.currentTimeMillis() - startTime
        return if (elapsed > 2000) {
            500L
        } else {
            2000L - elapsed
        }
    }

    private fun shouldShowAd() = intent.getBooleanExtra("needShowAd", true)

    fun createProgressAnimator(
        start: Int,
        end: Int,
        duration: Int,
        onEnd: () -> Unit
    ): ValueAnimator {
        return ValueAnimator.ofInt(start, end).apply {
            addUpdateListener { animation ->
                progress = animation.animatedValue as Int
                findViewById<TBTextView>(R.id.glb_progress).text = "Loading...${progress}%"
            }
            this.duration = duration.toLong()
            addListener(AnimatorEndListener(onEnd))
        }
    }

    private fun startLoading() {
        adDispatcher?.showOrLoadDefault()
        // Listeners are removed before end() because end() would otherwise fire the old onEnd
        // callbacks.
        endAnimator?.removeAllUpdateListeners()
        endAnimator?.removeAllListeners()
        endAnimator?.end()
        loadingAnimator?.removeAllUpdateListeners()
        loadingAnimator?.removeAllListeners()
        loadingAnimator?.end()
        EventTracker.trackEvent("loading_start")
        startTime = System.currentTimeMillis()
        // Placeholder phase: 0 to a random 70–90 over 10 s with an empty end action, since
        // reaching 100 is left to animateProgressTo.
        loadingAnimator = createProgressAnimator(0, (70..90).random(), 10_000) {
        }
        loadingAnimator?.start()

        // Both requests are asynchronous; the ad loader below starts without waiting for them.
        CoreServerManager.requestOps { success, ops ->
            if (success) {
                DomainManager.setOps(ops)
            }
        }
        ServerRepository.loadAdConfigs(HandleErrorCallBack({
            initADConfig(it)
        }, { code, _ ->
            EventTracker.trackEvent("adminads_failed")
            if (code == ApiStatus.OVER_TIME) {
                EventTracker.trackEvent("adminads_timeout", null)
            }
            // On failure, falls back to the cached config, or to fake data if nothing is cached.
            unPkgAD()
        }, false))
        loadAdOrSkip()
        preloadAds()
    }


    private fun isHotStart() = intent.getBooleanExtra("isHot", false)

    private fun loadAdOrSkip() {
        // Applies a config before the loader starts, because the network config may not have
        // arrived yet.
        unPkgAD()
        if (shouldShowAd()) {
            // The first callback finishes the bar over the remaining splash time and then runs the
            // launch action; the second reports failure through the dispatcher.
            adDispatcher = AdManager.AdLoader(1, this,
                { isLoaded, dispatcher ->
                    animateProgressTo(
                        duration = remainingSplashTime().toInt(),
                        onEnd = SplashLaunchAction(isLoaded, this, dispatcher)
                    )
                },
                { adDispatcher?.let { it.postCallback(false, it) }
                },
                reload = false,
                onADWindowClosed = {
                    if ((Core.app as App).activityCount == 0) {
                        // With no counted activities it returns early, leaving needsLoad true and
                        // starting no end animator.
                        return@AdLoader
                    }
                    needsLoad = false
                    endAnimator = animateProgressTo(
                        duration = remainingSplashTime().toInt(),
                        onEnd = SplashFinishAction(this)
                    )
                },
                timeout = 10000L)
            adDispatcher?.startLoad()
        } else {
            // Without ads, the bar fills in the 500 ms default and then navigates.
            animateProgressTo { navigateNext() }
        }
    }

    /**
     * Example: progress at 80 animates 80→100 in the given duration; at 100, onEnd runs at once
     * and null is returned. cancelAnimator keeps the loading animator's end listener, but that
     * listener's action is empty.
     */
    internal fun animateProgressTo(duration: Int = 500, onEnd: () -> Unit): ValueAnimator? {
        loadingAnimator?.let { cancelAnimator(it) }
        if (progress == 100) {
            onEnd()
            return null
        }
        return createProgressAnimator(progress, 100, duration, onEnd).apply {
            start()
        }
    }

    override fun onResume() {
        super.onResume()
        if (needsLoad) {
            startLoading()
        }
    }

    internal fun logLoadingComplete(isHot: Boolean) {
        EventTracker.trackEvent("loading_complete")
    }

    internal fun preloadAds() {
        // A hot start also preloads slot 3 when connected and posts a hot-reload event; slots 2
        // and 8 are preloaded in every case.
        if (isHotStart()) {
            AdManager.preLoad(2)
            if (CoreServerManager.isConned()) {
                AdManager.preLoad(3)
            }
            LiveDataEventBus.post(TBADEvent.EVENT_HOME_HOT_RELOAD_AD, Any())
        } else {
            AdManager.preLoad(2)
        }
        AdManager.preLoad(8)
    }

    private fun unPkgAD() {
        val lastAdConfig = AppPrefs.lastAdConfig
        if (lastAdConfig != null) {
            AppLogger.log("[AD] Use cache ADConfig! $lastAdConfig")
            AdManager.adConfigs = lastAdConfig
        } else {
            AdManager.pkgFakeData()
        }
    }

    private fun initADConfig(configs: ADConfigs?) {
        // A null config is still assigned but never saved, so the cached copy survives.
        AdManager.adConfigs = configs
        configs?.let {
            AppPrefs.lastAdConfig = it
        }
        AppLogger.log("[AD] Ad config load success $configs \nsort -> ${AdManager.adConfigs}")
    }
}
