// Stand-in for Google Mobile Ads (com.google.android.gms.ads, GMA 20+ names): the listener of an
// ad loaded through AdLoader. Every method does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }
}
