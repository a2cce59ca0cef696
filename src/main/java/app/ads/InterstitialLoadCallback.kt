package app.ads

import com.snail.main.AdManager
import com.snail.main.model.AdSource
import e.f.b.d.a.f0.a
import e.f.b.d.a.f0.b
import e.f.b.d.a.m_2

internal class InterstitialLoadCallback(
    private val owner: AdManager.AdLoader,
    private val source: AdSource,
) : b() {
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

    override fun b(ad: a) {
        super.b(ad)
        owner.setShowAd(ad)
        ad.b(AdDisplayListenerB(owner))
        AdManager.postReqSuccessEvent(owner.type2, false)
        AdManager.inLoadingID.remove(source.ID)
        // If the owner already holds a loaded ad, this one is cached as kind 1 under the source
        // id.
        if (!owner.isLoaded()) {
            owner.onAdLoaded(1, ad)
        } else {
            AdManager.adCache.put(source.ID, AdManager.Cache(1, ad, source.ID))
        }
    }
}
