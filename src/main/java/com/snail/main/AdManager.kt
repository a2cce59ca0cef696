package com.snail.main

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.ads.AdDisplayListenerA
import app.ads.AdLoadAction
import app.ads.AdShowAction
import app.ads.AdSourceRankComparator1
import app.ads.AdSourceRankComparator2
import app.ads.AdSourceRankComparator3
import app.ads.AdSourceRankComparator4
import app.ads.AdSourceRankComparator5
import app.ads.AdSourceRankComparator6
import app.ads.AdSourceRankComparator7
import app.ads.AdSourceRankComparator8
import app.ads.AppOpenLoadCallback
import app.ads.ConnCallbackTask
import app.ads.EmptyAdListener
import app.ads.InterstitialAdListener
import app.ads.InterstitialLoadCallback
import app.ads.NativeAdListener
import app.event.EventTracker
import app.util2.AppPrefs
import com.github.shadowsocks.Core
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.snail.base.BaseActivity
import com.snail.main.dao.CoreDao
import com.snail.main.model.ADConfigs
import com.snail.main.model.ADCounter
import com.snail.main.model.ADInfo
import com.snail.main.model.AdSource
import com.snail.main.model.Content
import com.snail.main.model.IManager
import com.snail.ui.dialog.ADDialog
import java.util.LinkedList
import com.google.android.gms.ads.AdLoader as SdkAdLoader

/**
 * The app's ads. Slots (the `type` callers pass) follow the order of [Content]: 1 open, 2 connect,
 * 3 disconnect, 4 result native, 5 speed-test native, 6 speed-test return, 7 return home, 8 home
 * native. A source's type says what it loads: 1 interstitial, 2 app-open, 3/4 native shown
 * full-screen in [ADDialog] (style 1/2), 5 native.
 *
 * Shows and clicks are counted per slot in the ad_counter table (AppPrefs.onLoad clears it each
 * new day); a slot shows nothing once its own or the app's daily show or click count reaches the
 * config's limit.
 */
object AdManager : IManager {
    // Google's published sample ad units, used by the built-in config only.
    private const val SAMPLE_OPEN_ID = "ca-app-pub-3940256099942544/9257395921"
    private const val SAMPLE_INSERT_ID = "ca-app-pub-3940256099942544/1033173712"
    private const val SAMPLE_NATIVE_ID = "ca-app-pub-3940256099942544/2247696110"

    private val handler = Handler(Looper.getMainLooper())
    private val comparators = listOf<Comparator<AdSource>>(
        AdSourceRankComparator1(), AdSourceRankComparator2(), AdSourceRankComparator3(), AdSourceRankComparator4(),
        AdSourceRankComparator5(), AdSourceRankComparator6(), AdSourceRankComparator7(), AdSourceRankComparator8()
    )

    /** True while a full-screen ad is on screen. */
    var hasADWindow = false

    /** Ids of the sources with a load in flight. */
    val inLoadingID = HashSet<String>()

    /** Loaded ads not shown yet, by source id. */
    val adCache = HashMap<String, Cache>()

    class Cache(val kind: Int, val ad: Any, val id: String)

    /** Setting a config sorts each slot's sources with the slot's rank comparator. */
    var adConfigs: ADConfigs? = null
        set(value) {
            (1..8).forEach { slot -> infoOf(value, slot)?.ad_sources?.sortWith(comparators[slot - 1]) }
            field = value
        }

    /** Starts with the config cached from the last backend answer, else the built-in one. */
    override fun onLoad() {
        adConfigs = AppPrefs.lastAdConfig
        if (adConfigs == null) {
            pkgFakeData()
        }
    }

    /** The built-in config: one sample source a slot. */
    fun pkgFakeData() {
        fun info(type: Int, id: String) =
            ADInfo(mutableListOf(AdSource(id, true, 60, "admob", 1, type, AdSource.ADSetting())), 3, 30)
        adConfigs = ADConfigs(
            10, 100, Content(
                info(AdSource.ADTYPE_OPEN, SAMPLE_OPEN_ID), info(AdSource.ADTYPE_IN, SAMPLE_INSERT_ID),
                info(AdSource.ADTYPE_IN, SAMPLE_INSERT_ID), info(AdSource.ADTYPE_NA, SAMPLE_NATIVE_ID),
                info(AdSource.ADTYPE_NA, SAMPLE_NATIVE_ID), info(AdSource.ADTYPE_IN, SAMPLE_INSERT_ID),
                info(AdSource.ADTYPE_IN, SAMPLE_INSERT_ID), info(AdSource.ADTYPE_NA, SAMPLE_NATIVE_ID)
            )
        )
    }

    private fun infoOf(configs: ADConfigs?, slot: Int): ADInfo? = configs?.content?.let {
        when (slot) {
            1 -> it.open_ad
            2 -> it.connect_ad
            3 -> it.disconnect_ad
            4 -> it.result_ads
            5 -> it.tspeed_native_ads
            6 -> it.tspeed_rehome_ads
            7 -> it.rehome_ads
            8 -> it.home_native_ad
            else -> null
        }
    }

    /** The slot's sources that are on, best rank first. */
    fun getAdsByAdType(type: Int): MutableList<AdSource> =
        infoOf(adConfigs, type)?.ad_sources?.filter { it.ON }?.toMutableList() ?: mutableListOf()

    private fun sourceOf(slot: Int, id: String) = getAdsByAdType(slot).firstOrNull { it.ID == id }

    private fun request() = AdRequest.Builder().build()

    private fun countOf(type: Int, showType: Int) = CoreDao.counterDao().queryByType(type, showType)?.count ?: 0

    private fun addCount(type: Int, showType: Int) {
        val dao = CoreDao.counterDao()
        val counter = dao.queryByType(type, showType)
        if (counter == null) {
            dao.saveCount(ADCounter(type, 1, showType))
        } else {
            counter.count = counter.count + 1
            dao.saveCount(counter)
        }
    }

    /** Whether the slot and the app are still under today's show and click limits. */
    private fun canShow(type: Int): Boolean {
        val configs = adConfigs ?: return false
        val info = infoOf(configs, type) ?: return false
        val shows = (1..8).sumOf { countOf(it, ADCounter.SHOW_TYPE_SHOW) }
        val clicks = (1..8).sumOf { countOf(it, ADCounter.SHOW_TYPE_CLICK) }
        return countOf(type, ADCounter.SHOW_TYPE_SHOW) < info.showtime && countOf(type, ADCounter.SHOW_TYPE_CLICK) < info.clicktime &&
                shows < configs.allshowtimes && clicks < configs.allclicktimes
    }

    fun adClicked(type: Int) {
        addCount(type, ADCounter.SHOW_TYPE_CLICK)
    }

    fun postReqSuccessEvent(type: Int, isPreload: Boolean) {
        EventTracker.trackEvent(if (isPreload) "ads_preload_success" else "ads_request_success", "type", type.toString())
    }

    fun postConnEvent(type: Int, success: Boolean) {
        EventTracker.trackEvent(if (success) "ads_request_success" else "ads_request_timeout", "type", type.toString())
    }

    fun settingClickEnable(setting: AdSource.ADSetting, view: NativeAdView) {
        setting.settingClickEnable(view)
    }

    /** Removes and returns the slot's best-ranked cached ad that [accept] takes. */
    private fun takeCache(slot: Int, accept: (Cache) -> Boolean = { true }): Cache? {
        val source = getAdsByAdType(slot).firstOrNull { adCache[it.ID]?.let(accept) == true } ?: return null
        return adCache.remove(source.ID)
    }

    /**
     * Fills [adCache] for the slot, one chain per kind of source it has, each going down its list
     * until a source loads. Nothing happens while the slot has an ad cached or loading.
     */
    fun preLoad(slot: Int) {
        val sources = getAdsByAdType(slot)
        if (sources.any { adCache.containsKey(it.ID) || it.ID in inLoadingID }) {
            return
        }
        preLoadOpenAd(LinkedList(sources.filter { it.type == AdSource.ADTYPE_OPEN }), slot)
        preloadInsertAD(LinkedList(sources.filter { it.type == AdSource.ADTYPE_IN }), slot)
        preLoadNativeAd(LinkedList(sources.filter { it.type >= AdSource.ADTYPE_N_A }), slot)
    }

    private fun nextSource(list: LinkedList<AdSource>) = list.poll()?.also { inLoadingID.add(it.ID) }

    fun preLoadOpenAd(list: LinkedList<AdSource>, position: Int) {
        val source = nextSource(list) ?: return
        AppOpenAd.load(Core.app, source.ID, request(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, PreloadOpenAdCallback(source, list, position))
    }

    fun preloadInsertAD(list: LinkedList<AdSource>, position: Int) {
        val source = nextSource(list) ?: return
        InterstitialAd.load(Core.app, source.ID, request(), PreloadInsertAdCallback(source, position, list))
    }

    fun preLoadNativeAd(list: LinkedList<AdSource>, position: Int) {
        val source = nextSource(list) ?: return
        SdkAdLoader.Builder(Core.app, source.ID).forNativeAd {
            postReqSuccessEvent(position, true)
            inLoadingID.remove(source.ID)
            adCache[source.ID] = Cache(source.type, it, source.ID)
        }.withAdListener(PreloadNativeAdCallback(source, list, position)).build().loadAd(request())
    }

    /**
     * One full-screen ad of slot [type]: the slot's cached ad, else its sources loaded in rank
     * order, for at most [timeout] ms (then [ConnCallbackTask] gives up on it).
     * - [postCallback] gets (whether the loader showed the ad itself, this loader) once it has an
     *   ad or the time is up; [failCallback] runs when every source failed; [closeCallback], else
     *   postCallback(false), when the slot has no source or is over its daily limits.
     * - [reload]: the loader shows the ad as soon as it has one and preloads the slot again once it
     *   is closed; without it the caller shows the ad through [showAd].
     * - [showLoading]: the activity's progress dialog stays up while loading.
     * - [onADWindowClosed] and [timer] run when the shown ad is closed.
     */
    class AdLoader(
        val type: Int,
        private val activity: Activity?,
        val postCallback: (Boolean, AdLoader) -> Unit,
        private val failCallback: () -> Unit,
        private val closeCallback: (() -> Unit)? = null,
        private val showLoading: Boolean = false,
        private val reload: Boolean = true,
        private val onADWindowClosed: (() -> Unit)? = null,
        private val timer: (() -> Unit)? = null,
        private val timeout: Long = 5000L,
    ) {
        private var loaded = false
        private var ad: Any? = null
        private var kind = 0
        private var source: AdSource? = null
        private val sources = LinkedList<AdSource>()
        private val timeoutTask = Runnable {
            dismissLoading()
            ConnCallbackTask(this, this).run()
        }

        fun isLoaded() = loaded

        fun setLoaded(loaded: Boolean) {
            this.loaded = loaded
        }

        fun setShowAd(ad: Any) {
            this.ad = ad
        }

        fun start() {
            val cache = if (canShow(type)) takeCache(type) else null
            if (cache == null) {
                startLoad()
                return
            }
            source = sourceOf(type, cache.id)
            (cache.ad as? InterstitialAd)?.setFullScreenContentCallback(AdDisplayListenerA(this))
            (cache.ad as? AppOpenAd)?.setFullScreenContentCallback(AdDisplayListenerA(this))
            setShowAd(cache.ad)
            onAdLoaded(cache.kind, cache.ad)
        }

        fun startLoad() {
            sources.addAll(getAdsByAdType(type))
            if (sources.isEmpty() || !canShow(type)) {
                loaded = true
                if (closeCallback != null) closeCallback.invoke() else postCallback(false, this)
                return
            }
            if (showLoading) {
                (activity as? BaseActivity)?.progressDialog?.show()
            }
            handler.postDelayed(timeoutTask, timeout)
            loadNext()
        }

        private fun loadNext() {
            val next = sources.poll() ?: return
            source = next
            inLoadingID.add(next.ID)
            when (next.type) {
                AdSource.ADTYPE_IN -> InterstitialAd.load(Core.app, next.ID, request(), InterstitialLoadCallback(this, next))
                AdSource.ADTYPE_OPEN -> AppOpenAd.load(Core.app, next.ID, request(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, AppOpenLoadCallback(next, this))
                else -> SdkAdLoader.Builder(Core.app, next.ID).forNativeAd { onNativeLoaded(next, it) }
                    .withAdListener(InterstitialAdListener(this, next)).build().loadAd(request())
            }
        }

        /** The interstitial and open load callbacks' flow, for a native ad shown in [ADDialog]. */
        private fun onNativeLoaded(source: AdSource, nativeAd: NativeAd) {
            setShowAd(nativeAd)
            postReqSuccessEvent(type, false)
            inLoadingID.remove(source.ID)
            if (!loaded) {
                onAdLoaded(source.type, nativeAd)
            } else {
                adCache[source.ID] = Cache(source.type, nativeAd, source.ID)
            }
        }

        fun onAdLoaded(kind: Int, ad: Any) {
            this.kind = kind
            loaded = true
            handler.removeCallbacks(timeoutTask)
            dismissLoading()
            postCallback(reload && showAd(false, activity), this)
        }

        /** The source in flight failed: the next one is tried, or [failCallback] runs. */
        fun onLoadFailed() {
            if (sources.isNotEmpty()) {
                loadNext()
                return
            }
            handler.removeCallbacks(timeoutTask)
            dismissLoading()
            failCallback()
        }

        /**
         * Shows the ad this loader holds; false when it holds none, there is no live activity, or
         * (with [isFreq]) the slot is over its daily limits.
         */
        fun showAd(isFreq: Boolean, activity: Activity?): Boolean {
            val ad = ad ?: return false
            if (activity == null || activity.isFinishing || (isFreq && !canShow(type))) {
                return false
            }
            this.ad = null
            adCache.values.removeAll { it.ad === ad }
            hasADWindow = true
            addCount(type, ADCounter.SHOW_TYPE_SHOW)
            when (ad) {
                is InterstitialAd -> ad.show(activity)
                is AppOpenAd -> ad.show(activity)
                is NativeAd -> ADDialog.Builder(activity, ad).setAdSetting(source?.more_settings)
                    .setStyle(if (kind == AdSource.ADTYPE_N_A) 1 else 2)
                    .setOnDismiss(if (kind == AdSource.ADTYPE_N_A) AdLoadAction(this) else AdShowAction(this))
                    .build().show()
            }
            return true
        }

        /** The shown ad was closed. */
        fun onAdReady() {
            hasADWindow = false
            onADWindowClosed?.invoke()
            timer?.invoke()
            if (reload) {
                preLoad(type)
            }
        }

        /**
         * Lets go of the loader: no timeout and no loading dialog any more, later loads go to the
         * cache, and an ad it holds unshown goes back to the cache.
         */
        fun showOrLoadDefault() {
            loaded = true
            handler.removeCallbacks(timeoutTask)
            dismissLoading()
            val ad = ad ?: return
            this.ad = null
            (ad as? InterstitialAd)?.setFullScreenContentCallback(EmptyAdListener())
            (ad as? AppOpenAd)?.setFullScreenContentCallback(EmptyAdListener())
            source?.let { adCache.getOrPut(it.ID) { Cache(kind, ad, it.ID) } }
        }

        private fun dismissLoading() {
            if (showLoading) {
                (activity as? BaseActivity)?.progressDialog?.dismiss()
            }
        }
    }

    /**
     * One native ad of slot [type] for the view given to [showAd]: the slot's cached one, else its
     * sources in rank order. [NativeAdListener] tries the next source on failure, then a fresh list
     * while [stage] allows, then calls [failCallback]. [setRst2Ui] fills the view with the ad.
     */
    class NativeAdLoader(
        private val activity: Activity,
        private val type: Int,
        private val setRst2Ui: (NativeAdView, NativeAd) -> Unit,
        private val failCallback: (() -> Unit)? = null,
    ) {
        var sources: MutableList<AdSource> = getAdsByAdType(type)
        var stage = 1
        private var adView: NativeAdView? = null
        private var adId = ""
        private var nativeAd: NativeAd? = null

        fun getType() = type

        fun getAdId() = adId

        fun getFailCallback() = failCallback

        fun getAdView() = adView

        /** [bind] registers the view's asset views; the ad follows once there is one. */
        fun showAd(view: NativeAdView, bind: (NativeAdView) -> Unit) {
            adView = view
            bind(view)
            if (!canShow(type)) {
                failCallback?.invoke()
                return
            }
            val cache = takeCache(type) { it.ad is NativeAd }
            if (cache != null) {
                onLoaded(cache.id, cache.ad as NativeAd)
            } else {
                loadAdNow()
            }
        }

        fun loadAdNow() {
            if (sources.isEmpty()) {
                failCallback?.invoke()
                return
            }
            val source = sources.removeAt(0)
            adId = source.ID
            SdkAdLoader.Builder(activity, source.ID).forNativeAd { onLoaded(source.ID, it) }
                .withAdListener(NativeAdListener(this)).build().loadAd(request())
        }

        private fun onLoaded(id: String, ad: NativeAd) {
            if (activity.isDestroyed) {
                ad.destroy()
                return
            }
            adId = id
            nativeAd = ad
            addCount(type, ADCounter.SHOW_TYPE_SHOW)
            adView?.also {
                it.setNativeAd(ad)
                setRst2Ui(it, ad)
            }
        }

        fun destroy() {
            nativeAd?.destroy()
            adView?.destroy()
        }
    }
}
