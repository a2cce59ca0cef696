package app.ads

import com.snail.main.SplashAty

/**
 * Ends the splash screen:
 *  1. [SplashAty.invokePreloadAds] – start ad preloads.
 *  2. [SplashAty.invokeLogLoadingComplete] with `true`.
 *  3. [SplashAty.R].
 */
class SplashFinishAction(
    private val splashActivity: SplashAty,
) : () -> Unit {

    override fun invoke() {
        // Preloads start first and R runs last. This path passes true, while SplashLaunchAction
        // passes false.
        splashActivity.preloadAds()
        splashActivity.logLoadingComplete(true)
        splashActivity.navigateNext()
    }
}
