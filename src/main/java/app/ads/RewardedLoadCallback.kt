package app.ads

import com.snail.main.AdManager
import com.snail.main.model.AdSource
import e.f.b.d.a.m_2
import e.f.b.d.a.z.a
import e.f.b.d.a.z.b

internal class RewardedLoadCallback(
    private val source: AdSource,
    private val owner: AdManager.AdLoader,
) : a() {
    /**
     * Clears the id from the in-loading set; failure is reported only when the owner has nothing
     * loaded.
     */
    override fun a(error: m_2) {
        AdManager.inLoadingID.remove(source.ID)
        if (!owner.isLoaded()) {
            owner.onLoadFailed()
        }
    }

    /**
     * Same flow as the interstitial callback but with kind 2, and the success event is posted
     * first.
     */
    override fun b(ad: b) {
        AdManager.postReqSuccessEvent(owner.type2, false)
        owner.setShowAd(ad)
        ad.b(AdDisplayListenerC(owner))
        AdManager.inLoadingID.remove(source.ID)
        if (!owner.isLoaded()) {
            owner.onAdLoaded(2, ad)
        } else {
            AdManager.adCache.put(source.ID, AdManager.Cache(2, ad, source.ID))
        }
    }
}
