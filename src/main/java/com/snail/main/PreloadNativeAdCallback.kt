/*
 * Listener for a native ad from one source. Clicks are reported for its position. A load failure
 * clears the source's in-loading mark and hands the list and position back to preLoadNativeAd;
 * success is not handled here.
 */
package com.snail.main

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.logger.core.AppLogger
import com.snail.main.model.AdSource
import java.util.LinkedList

class PreloadNativeAdCallback(
    private val source: AdSource,
    private val list: LinkedList<AdSource>,
    private val position: Int
) : AdListener() {
    override fun onAdClicked() {
        AdManager.adClicked(position)
        super.onAdClicked()
    }

    override fun onAdFailedToLoad(error: LoadAdError?) {
        AdManager.inLoadingID.remove(source.ID)
        AppLogger.log("[AD]Preload AD  NativeAD:${source.ID} Failed")
        AdManager.preLoadNativeAd(list, position)
    }
}
