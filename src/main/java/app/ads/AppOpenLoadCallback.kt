/*
 * Handles an app-open ad load for one source on behalf of an AdManager.AdLoader. Both outcomes
 * clear the source ID from AdManager.inLoadingID; a loaded ad also becomes the owner's ad to show,
 * with AdDisplayListenerC attached.
 */
package app.ads

import com.snail.main.AdManager
import com.snail.main.model.AdSource
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import com.google.android.gms.ads.appopen.AppOpenAd

internal class AppOpenLoadCallback(
    private val source: AdSource,
    private val owner: AdManager.AdLoader,
) : AppOpenAdLoadCallback() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        AdManager.inLoadingID.remove(source.ID)
        if (!owner.isLoaded()) {
            owner.onLoadFailed()
        }
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        AdManager.postReqSuccessEvent(owner.type, false)
        owner.setShowAd(ad)
        ad.setFullScreenContentCallback(AdDisplayListenerC(owner))
        AdManager.inLoadingID.remove(source.ID)
        // When the owner already counts as loaded, the new ad is cached under the source ID
        // instead of being delivered.
        if (!owner.isLoaded()) {
            owner.onAdLoaded(AdSource.ADTYPE_OPEN, ad)
        } else {
            AdManager.adCache.put(source.ID, AdManager.Cache(AdSource.ADTYPE_OPEN, ad, source.ID))
        }
    }
}
