/*
 * Handles an interstitial ad load for one source on behalf of an AdManager.AdLoader, as the
 * app-open callback does but with AdDisplayListenerB and ADTYPE_IN. Both outcomes clear the source
 * ID from AdManager.inLoadingID.
 */
package app.ads

import com.snail.main.AdManager
import com.snail.main.model.AdSource
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.LoadAdError

internal class InterstitialLoadCallback(
    private val owner: AdManager.AdLoader,
    private val source: AdSource,
) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        AdManager.inLoadingID.remove(source.ID)
        if (!owner.isLoaded()) {
            owner.onLoadFailed()
        }
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        super.onAdLoaded(ad)
        owner.setShowAd(ad)
        ad.setFullScreenContentCallback(AdDisplayListenerB(owner))
        AdManager.postReqSuccessEvent(owner.type, false)
        AdManager.inLoadingID.remove(source.ID)
        // A loaded ad is delivered only if the owner has none yet; otherwise it is cached under
        // the source ID.
        if (!owner.isLoaded()) {
            owner.onAdLoaded(AdSource.ADTYPE_IN, ad)
        } else {
            AdManager.adCache.put(source.ID, AdManager.Cache(AdSource.ADTYPE_IN, ad, source.ID))
        }
    }
}
