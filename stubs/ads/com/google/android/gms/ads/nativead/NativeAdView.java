// Stand-in for Google Mobile Ads (com.google.android.gms.ads, GMA 20+ names): the frame a native
// ad is shown in; a plain FrameLayout that keeps the ad and the asset views it is given. Each
// asset view, once given, reports a tap as a click on the ad shown (its click listener; a view
// given another listener afterwards no longer does).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;
    private MediaView mediaView;
    private View iconView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View advertiserView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
        clickable(view);
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
        clickable(view);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
        clickable(view);
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
        clickable(view);
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
        clickable(view);
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
        clickable(view);
    }

    private void clickable(View view) {
        if (view != null) view.setOnClickListener(v -> {
            if (nativeAd != null) nativeAd.performClick();
        });
    }

    /**
     * Lets go of the ad.
     */
    public void destroy() {
        nativeAd = null;
    }
}
