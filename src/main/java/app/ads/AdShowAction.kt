package app.ads

import com.snail.main.AdManager

/**
 * Calls [AdManager.AdLoader.onAdReady] on the captured loader.
 */
class AdShowAction(
    private val adHolder: AdManager.AdLoader,
) : () -> Unit {

    override fun invoke() {
        // The body is identical to AdLoadAction; both only forward to onAdReady.
        adHolder.onAdReady()
    }
}
