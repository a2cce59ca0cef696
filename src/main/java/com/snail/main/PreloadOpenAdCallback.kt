/*
 * Load callback for an app-open ad from one source. A successful load is tracked as an event,
 * clears the in-loading mark and caches the ad under the source ID. A failure clears the mark and
 * passes the same list and position back to preLoadOpenAd, with no full-screen callback attached
 * here.
 */
package com.snail.main

import app.event.EventTracker
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.logger.core.AppLogger
import com.snail.main.model.AdSource
import java.util.LinkedList

class PreloadOpenAdCallback(
    private val source: AdSource,
    private val list: LinkedList<AdSource>,
    private val position: Int
) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) {
        EventTracker.trackEvent("loading_ads_request_success")
        AdManager.inLoadingID.remove(source.ID)
        AdManager.adCache.put(source.ID, AdManager.Cache(source.type, ad, source.ID))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        AdManager.inLoadingID.remove(source.ID)
        AppLogger.log("[AD]Preload AD  OpenAD:${source.ID} Failed")
        AdManager.preLoadOpenAd(list, position)
    }
}
