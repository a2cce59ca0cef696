package app.ads

import com.snail.main.AdManager
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * onAdClicked counts a click for the owner's slot; onAdDismissedFullScreenContent tells the
 * owner the ad closed.
 */
internal class AdDisplayListenerA(private val owner: AdManager.AdLoader) : FullScreenContentCallback() {
    override fun onAdClicked() {
        AdManager.adClicked(owner.type)
    }

    override fun onAdDismissedFullScreenContent() {
        owner.onAdReady()
    }
}
