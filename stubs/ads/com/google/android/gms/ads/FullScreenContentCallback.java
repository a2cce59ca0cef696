// Stand-in for Google Mobile Ads (com.google.android.gms.ads, GMA 20+ names): the events of a
// full-screen ad once shown. Every method does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
