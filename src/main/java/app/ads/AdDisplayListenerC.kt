package app.ads

import com.snail.main.AdManager
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * a() reports a click for owner.type2; b() tells the owner the ad is ready.
 */
internal class AdDisplayListenerC(private val owner: AdManager.AdLoader) : FullScreenContentCallback() {
    override fun onAdClicked() {
        AdManager.adClicked(owner.type2)
    }

    override fun onAdDismissedFullScreenContent() {
        owner.onAdReady()
    }
}
