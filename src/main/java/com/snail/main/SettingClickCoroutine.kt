package com.snail.main

import android.view.View
import com.google.android.gms.ads.nativead.NativeAdView
import com.snail.main.model.AdSource

/**
 * Each disabled part gets an empty listener in place of any existing one. setOnClickListener makes
 * a view clickable, so setClickable must come after it. Views that are not assigned are skipped.
 */
fun AdSource.ADSetting.settingClickEnable(nativeAdView: NativeAdView) {
    if (!getImg_enable()) {
        nativeAdView.mediaView?.setOnClickListener {}
    }
    nativeAdView.mediaView?.setClickable(getImg_enable())

    if (!getIcon_enable()) {
        nativeAdView.iconView?.setOnClickListener {}
    }
    nativeAdView.iconView?.setClickable(getIcon_enable())

    if (!getTitle_enable()) {
        nativeAdView.headlineView?.setOnClickListener {}
    }
    nativeAdView.headlineView?.setClickable(getTitle_enable())

    if (!getDesc_enable()) {
        nativeAdView.bodyView?.setOnClickListener {}
    }
    nativeAdView.bodyView?.setClickable(getDesc_enable())

    if (!getCta_enable()) {
        nativeAdView.callToActionView?.setOnClickListener {}
    }
    nativeAdView.callToActionView?.setClickable(getCta_enable())
}
