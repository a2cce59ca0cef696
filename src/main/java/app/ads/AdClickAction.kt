package app.ads

import com.snail.main.AdManager
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Reports a click for the captured ad type through [AdManager.adClicked].
 */
class AdClickAction(
    private val adType: Int,
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        // The ad type is fixed at construction and reported on every call.
        AdManager.adClicked(adType)
    }
}
