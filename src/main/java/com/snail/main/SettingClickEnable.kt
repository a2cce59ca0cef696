/*
 * Applies per-element click settings to a native ad view. Each disabled element gets an empty
 * click listener and is made non-clickable, while enabled elements are only made clickable.
 */
package com.snail.main

import android.view.View
import com.google.android.gms.ads.nativead.NativeAdView
import com.snail.main.model.AdSource

fun AdSource.ADSetting.settingClickEnable(nativeAdView: NativeAdView) {
    if (!img_enable) {
        // setOnClickListener makes a view clickable, so the setClickable call after each empty
        // listener is what turns clicking off again.
        nativeAdView.mediaView?.setOnClickListener {}
    }
    nativeAdView.mediaView?.setClickable(img_enable)

    if (!icon_enable) {
        nativeAdView.iconView?.setOnClickListener {}
    }
    nativeAdView.iconView?.setClickable(icon_enable)

    if (!title_enable) {
        nativeAdView.headlineView?.setOnClickListener {}
    }
    nativeAdView.headlineView?.setClickable(title_enable)

    if (!desc_enable) {
        nativeAdView.bodyView?.setOnClickListener {}
    }
    nativeAdView.bodyView?.setClickable(desc_enable)

    if (!cta_enable) {
        nativeAdView.callToActionView?.setOnClickListener {}
    }
    nativeAdView.callToActionView?.setClickable(cta_enable)
}
