/*
 * Shows the result page after a connect or disconnect attempt. The intent extras isConn and title
 * choose the logged event names, the logo and the heading. A NativeAdLoader is created with a
 * callback that copies the loaded ad's icon, headline, body and call to action into the page's
 * views. showAd is then given the ad container along with a block that registers those views as
 * the ad's asset views. The subtitle reports the location of CoreServerManager.lastConn when one
 * is recorded.
 */
package com.snail.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.ProxyConfig
import app.config.ProxyConfigBuilder
import app.event.EventTracker
import com.app.ads.LiveDataEventBus
import app.util2.RequestManagerProvider
import app.util2.UiHelper
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.snail.base.BaseActivity
import com.snail.main.model.CoreServerManager
import com.snail.main.viewmodel.RstPageViewModel
import com.snail.ui.TBTextView

class RstPage : BaseActivity() {
    /**
     * This is assigned in setupResultView, so it must not be read before initData has run.
     */
    lateinit var nativeAdDispatcher: AdManager.NativeAdLoader

    override fun getBinding(): ProxyConfigBuilder {
        return ProxyConfig().build()
    }

    /**
     * The layout must be set before setupResultView, because every step there looks up views by
     * id.
     */
    override fun initData(bundle: Bundle?) {
        setContentView(R.layout.aty_rst)
        initViewModel()
        setupResultView()

    }

    fun setupResultView() {
        // isConn defaults to false. True selects the connect_ event name, and false or a missing
        // extra selects disconnect_. The same flag later picks the logo and the success event.
        EventTracker.trackEvent(if (intent.getBooleanExtra("isConn",
                false)
        ) "connect_result_ads_show_chance" else "disconnect_result_ads_show_chance")
        findViewById<TBTextView>(R.id.rst_title).setText(intent.getStringExtra("title"))
        findViewById<ImageView>(R.id.rst_logo).setImageResource(if (intent.getBooleanExtra("isConn",
                false)
        ) R.drawable.icon_result_success else R.drawable.icon_result_fail)
        findViewById<ConstraintLayout>(R.id.rst_hello).setOnClickListener { onRateClick(it) }
        // This callback clears the ad container's background and logs the show-success event for
        // the same isConn value. It loads the icon only when a request manager is returned, then
        // reveals the call-to-action button and the ad tag, which start hidden.
        nativeAdDispatcher = AdManager.NativeAdLoader(this,
            4,
            setRst2Ui = { _, unifiedNativeAd ->
                findViewById<NativeAdView>(R.id.rst_ad).setBackground(null)
                EventTracker.trackEvent(if (intent.getBooleanExtra("isConn",
                        false)
                ) "connect_result_ads_show_success" else "disconnect_result_ads_show_success")
                RequestManagerProvider.getRequestManager(this)
                    ?.load(unifiedNativeAd.icon?.drawable)
                    ?.into(findViewById<ImageView>(R.id.rst_ad_iv))
                findViewById<TBTextView>(R.id.rst_ad_subhead).setText(unifiedNativeAd.body)
                findViewById<TBTextView>(R.id.rst_ad_head).setText(unifiedNativeAd.headline)
                findViewById<TBTextView>(R.id.rst_ad_chose).setVisibility(View.VISIBLE)
                findViewById<TBTextView>(R.id.rst_ad_chose).setText(unifiedNativeAd.callToAction)
                findViewById<TextView>(R.id.ad_tag).setVisibility(View.VISIBLE)
            })
        // This block maps each asset to its view on the NativeAdView: media, icon, body, headline,
        // call to action and advertiser. The media is set to center-crop.
        nativeAdDispatcher.showAd(findViewById<NativeAdView>(R.id.rst_ad), {
            findViewById<NativeAdView>(R.id.rst_ad).setMediaView(findViewById<MediaView>(R.id.rst_ad_media))
            findViewById<MediaView>(R.id.rst_ad_media).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            findViewById<NativeAdView>(R.id.rst_ad).setIconView(findViewById<ImageView>(R.id.rst_ad_iv))
            findViewById<NativeAdView>(R.id.rst_ad).setBodyView(findViewById<TBTextView>(R.id.rst_ad_subhead))
            findViewById<NativeAdView>(R.id.rst_ad).setHeadlineView(findViewById<TBTextView>(R.id.rst_ad_head))
            findViewById<NativeAdView>(R.id.rst_ad).setCallToActionView(findViewById<TBTextView>(R.id.rst_ad_chose))
            findViewById<NativeAdView>(R.id.rst_ad).setAdvertiserView(findViewById<TextView>(R.id.ad_tag))
        })
        // With no recorded last connection the subtitle keeps its layout text; otherwise it reads
        // "Location: " followed by the ctn value.
        val lastConn = CoreServerManager.lastConn
        if (lastConn != null) {
            findViewById<TBTextView>(R.id.rst_subtitle).setText("Location: ${lastConn.ctn}")
        }
    }

    private fun onRateClick(view: View) {
        UiHelper.openPlayStore(this)
    }

    fun back(view: View) {
        finish()
    }

    /**
     * Only the call to obtainViewModel matters here; the returned view model is not stored.
     */
    fun initViewModel() {
        obtainViewModel(RstPageViewModel::class.java)
    }

    override fun observeEvents(eventBus: LiveDataEventBus) {
    }

    override fun releaseResources() {
    }

}
