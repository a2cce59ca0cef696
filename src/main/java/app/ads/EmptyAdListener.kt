package app.ads

import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Ad callback that ignores both events.
 */
internal class EmptyAdListener : FullScreenContentCallback() {
    /**
     * Empty bodies, so attaching this listener has no effect on either event.
     */
    override fun onAdClicked() {}
    override fun onAdDismissedFullScreenContent() {}
}
