package app.ads

import com.snail.main.App
import com.github.shadowsocks.Core
import com.snail.main.AdManager
import com.snail.main.SplashAty

/**
 * Starts the splash progress animation unless [skipSplash] is set.
 *
 * When the animation ends:
 *  - if `adHolder.showAd(true, splashActivity)` succeeds → set needsLoad = false
 *    and adShown = true.
 *  - else, if `(App) Core.app` has a non-zero activity count → preload ads,
 *    call [SplashAty.navigateNext] and log the loading-complete event.
 */
class SplashLaunchAction(
    private val skipSplash: Boolean,
    private val splashActivity: SplashAty,
    private val adHolder: AdManager.AdLoader,
) : () -> Unit {

    override fun invoke() {
        // When skipSplash is set, no animator is started or stored by this action.
        if (skipSplash) return

        val animator = splashActivity.animateProgressTo(
            splashActivity.remainingSplashTime().toInt(),
        ) {
            // This runs when the animation ends; its length is remainingSplashTime truncated
            // to Int. If showAd fails and activityCount is 0, nothing happens.
            if (adHolder.showAd(true, splashActivity)) {
                splashActivity.needsLoad = false
                splashActivity.adShown = true
            } else if ((Core.app as App).activityCount != 0) {
                splashActivity.preloadAds()
                splashActivity.navigateNext()
                splashActivity.logLoadingComplete(false)
            }
        }

        // Keep the returned progress animator on the splash screen.
        splashActivity.endAnimator = animator
    }
}
