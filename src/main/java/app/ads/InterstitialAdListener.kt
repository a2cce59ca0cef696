package app.ads

import com.snail.main.AdManager
import com.snail.main.model.AdSource
import e.f.b.d.a.c_2
import e.f.b.d.a.m_2

/**
 * Ad listener for an ad loaded from [adSource].
 *
 *  - [O] – reports a click with the loader's ad type.
 *  - [o] – removes the source ID from [AdManager.inLoadingID] and calls
 *          [AdManager.AdLoader.onLoadFailed] if the loader is not loaded.
 */
class InterstitialAdListener(
    private val adHolder: AdManager.AdLoader,
    private val adSource: AdSource,
) : c_2() {

    override fun O() {
        AdManager.adClicked(adHolder.getType2())
    }

    override fun o(error: m_2?) {
        // The source leaves inLoadingID whatever state the loader is in. onLoadFailed runs only if
        // the loader has not already loaded an ad.
        AdManager.inLoadingID.remove(adSource.ID)
        if (!adHolder.isLoaded()) {
            adHolder.onLoadFailed()
        }
    }
}
