package app.ads

import com.snail.main.AdManager
import com.snail.main.model.AdSource
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * Ad listener for an ad loaded from [adSource].
 *
 *  - [onAdClicked] – reports a click with the loader's ad type.
 *  - [onAdFailedToLoad] – removes the source ID from [AdManager.inLoadingID] and calls
 *          [AdManager.AdLoader.onLoadFailed] if the loader is not loaded.
 */
class InterstitialAdListener(
    private val adHolder: AdManager.AdLoader,
    private val adSource: AdSource,
) : AdListener() {

    override fun onAdClicked() {
        AdManager.adClicked(adHolder.type)
    }

    override fun onAdFailedToLoad(error: LoadAdError?) {
        // The source leaves inLoadingID whatever state the loader is in. onLoadFailed runs only if
        // the loader has not already loaded an ad.
        AdManager.inLoadingID.remove(adSource.ID)
        if (!adHolder.isLoaded()) {
            adHolder.onLoadFailed()
        }
    }
}
