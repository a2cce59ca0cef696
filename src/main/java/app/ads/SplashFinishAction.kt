package app.ads

import com.snail.main.SplashAty

/**
 * Ends the splash screen:
 *  1. [SplashAty.preloadAds] – start ad preloads.
 *  2. [SplashAty.logLoadingComplete] with `true`.
 *  3. [SplashAty.navigateNext].
 */
class SplashFinishAction(
    private val splashActivity: SplashAty,
) : () -> Unit {

    override fun invoke() {
        // Preloads start first, navigateNext last. This path passes true, while SplashLaunchAction
        // passes false.
        splashActivity.preloadAds()
        splashActivity.logLoadingComplete(true)
        splashActivity.navigateNext()
    }
}
