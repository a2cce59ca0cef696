package app.ads

import com.snail.main.AdManager
import com.snail.main.dao.CoreDao
import com.snail.main.model.ADCounter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.orhanobut.logger.Logger

/**
 * Native ad listener.
 *
 *  - [onAdClicked]: counts the click in the stored [ADCounter] for the ad type (counter type 2).
 *  - [onAdFailedToLoad]: when the source list is empty, moves to the next stage with a fresh source
 *        list and loads again, or invokes [AdManager.NativeAdLoader.getFailCallback]
 *        when no stage is left; otherwise loads from the next source.
 *  - [onAdOpened]: logs that the user left the app and destroys the ad view.
 */
class NativeAdListener(
    private val nativeAdHolder: AdManager.NativeAdLoader,
) : AdListener() {

    override fun onAdClicked() {
        // Clicks are counted per ad type under SHOW_TYPE_CLICK. The first click creates a row with
        // count 1.
        val counter = CoreDao.counterDao().queryByType(nativeAdHolder.getType(), ADCounter.SHOW_TYPE_CLICK)
        Logger.d("[AD]Native AD Click pre! ->>>>>>>pos:" + nativeAdHolder.getType() + " " + nativeAdHolder.getAdId() + " count:" + counter)
        if (counter == null) {
            CoreDao.counterDao().saveCount(ADCounter(nativeAdHolder.getType(), 1, ADCounter.SHOW_TYPE_CLICK))
        } else {
            Logger.d("[AD]Native AD Click append! ->>>>>>>pos:" + nativeAdHolder.getType() + " " + nativeAdHolder.getAdId() + " id:" + counter.id)
            val dao = CoreDao.counterDao()
            counter.count = counter.count + 1
            dao.saveCount(counter)
        }
        // This query runs again only to log the updated count.
        Logger.d("[AD]Native AD Click now! ->>>>>>>pos:" + nativeAdHolder.getType() + " " + nativeAdHolder.getAdId() + " count:" + CoreDao.counterDao().queryByType(nativeAdHolder.getType(), ADCounter.SHOW_TYPE_CLICK))
    }

    override fun onAdFailedToLoad(error: LoadAdError?) {
        // The error is not inspected. stage is the number of remaining refills. With stage = 1, an
        // empty list refills once at stage 0, and the next empty list calls the fail callback.
        if (nativeAdHolder.sources.isEmpty()) {
            if (nativeAdHolder.stage > 0) {
                // Next stage: pull a new list of sources and retry.
                nativeAdHolder.stage = nativeAdHolder.stage - 1
                nativeAdHolder.sources = AdManager.getAdsByAdType(nativeAdHolder.getType())
                nativeAdHolder.loadAdNow()
            } else {
                nativeAdHolder.getFailCallback()?.invoke()
            }
        } else {
            // A non-empty list loads again without changing stage.
            nativeAdHolder.loadAdNow()
        }
    }

    /**
     * Called when the user leaves the application through the ad.
     */
    override fun onAdOpened() {
        super.onAdOpened()
        Logger.d("[AD]Native onAdLeftApplication! ${nativeAdHolder.getAdId()}")
        val view = nativeAdHolder.getAdView()
        // A null view means only the log line runs.
        view?.destroy()
    }
}
