/*
 * Load callback for one interstitial ad source in a preload chain. On success it reports a request
 * success for the position, clears the source's in-loading mark, caches the ad under the source ID
 * and attaches click handling for the position. On failure it clears the mark and passes the same
 * list and position back to preloadInsertAD.
 */
package com.snail.main

import app.ads.AdClickAction
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.logger.core.AppLogger
import com.snail.main.model.AdSource
import java.util.LinkedList

class PreloadInsertAdCallback(
    private val source: AdSource,
    private val position: Int,
    private val list: LinkedList<AdSource>
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        AdManager.postReqSuccessEvent(position,true)
        AdManager.inLoadingID.remove(source.ID)
        AppLogger.log("[AD]Preload AD  insertAD:${source.ID} $position Success!")
        AdManager.adCache.put(source.ID, AdManager.Cache(source.type, ad, source.ID))
        ad.setFullScreenContentCallback(AdClickAction(position))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        AdManager.inLoadingID.remove(source.ID)
        AppLogger.log("[AD]Preload AD  insertAD:${source.ID} $position Failed!")
        AdManager.preloadInsertAD(list, position)
    }
}
