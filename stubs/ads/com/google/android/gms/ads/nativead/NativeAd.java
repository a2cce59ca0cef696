// Stand-in for Google Mobile Ads (com.google.android.gms.ads, GMA 20+ names): a native ad. The
// stand-in's ads are blank: no headline, body, call to action or icon. A tap on one of its asset
// views in a NativeAdView reports a click to the listener it was loaded with.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class NativeAd {

    private final AdListener listener;

    public NativeAd(AdListener listener) {
        this.listener = listener;
    }

    /** The user tapped the ad. */
    void performClick() {
        if (listener != null) listener.onAdClicked();
    }

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
