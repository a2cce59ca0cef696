/*
 * Hosts a web page in a TBWebView, configured by the intent extras url, title and loadAD. initData
 * sets the layout and title, wires the JavaScript callbacks (several close the activity, and
 * registerSuccess posts the email first), optionally shows a native ad and then loads the url.
 * releaseResources destroys the ad loader and the web view. Both back paths post a speed-back ad
 * event for speedtest urls before closing.
 */
package com.snail.web

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.nativead.NativeAdView
import com.snail.base.BaseActivity
import com.snail.main.AdManager
import com.snail.main.R
import com.snail.main.TBADEvent
import com.snail.main.TBLoginEvent
import com.snail.ui.TBTextView
import com.snail.ui.TBWebView

import com.app.ads.LiveDataEventBus
import app.config.ProxyConfig
import app.config.ProxyConfigBuilder
import app.util2.DebugMenu
import app.util2.UiHelper

class WebViewAty : BaseActivity() {

    override fun getBinding(): ProxyConfigBuilder {
        return ProxyConfig().build()
    }




    override fun initData(bundle: Bundle?) {
        setContentView(R.layout.aty_webview)

        initTitle()
        // The trailing lambda receives the page title; it is applied only when no title extra was
        // given, so an explicit title always wins over the page's own.
        findViewById<TBWebView>(R.id.web).setupWebView(object : JsInterfaceListener{

            override fun onHideTitleBar() {

            }

            override fun fullScreen() {

            }

            override fun jumpPage() {

            }

            @JavascriptInterface
            override fun closePage() {
                finish()
            }

            @JavascriptInterface
            override fun purchaseSuccess() {
                finish()
            }

            @JavascriptInterface
            override fun registerSuccess(email: String) {
                // The email is posted on the event bus before finish, so subscribers receive it
                // even though the page closes at once.
                LiveDataEventBus.post(TBLoginEvent.EVENT_REGISTER_SUCCESS, email)
                finish()
            }

            @JavascriptInterface
            override fun queryProduct(productID: String, isSub: Int) {
                UiHelper.showShortToast("launch query produc ID:$productID isSub:$isSub")

            }

            @JavascriptInterface
            override fun test(){
                finish()
            }
        }) { title ->
            if (getTitleText().isEmpty()) {
                findViewById<TBTextView>(R.id.web_title).text = title
            }
        }
        // DomainSwitchCallback does nothing, so domain switches cause no reaction here.
        findViewById<TBWebView>(R.id.web).onSwitchDomain = DomainSwitchCallback
        DebugMenu.logDebug("Load url " + getUrl())
        if (isAdEnabled()) {
            findViewById<NativeAdView>(R.id.web_ad).visibility = View.VISIBLE
            // The first callback copies the ad's call to action, icon, headline and body into the
            // view and shows the ad tag; the second hides the whole ad container.
            adController =
                AdManager.NativeAdLoader(this, 5,
                    { view, unifiedNativeAd ->

                    view.nativeAd = unifiedNativeAd
                    view.callToActionView.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.web_ad_tag).visibility = View.VISIBLE
                    (view.callToActionView as TextView).text = unifiedNativeAd.callToAction
                    (view.iconView as ImageView).setImageDrawable(unifiedNativeAd.icon?.drawable)
                    (view.headlineView as TextView).text = unifiedNativeAd.headline
                    (view.bodyView as TextView).text = unifiedNativeAd.body


                }, {
                    findViewById<NativeAdView>(R.id.web_ad).visibility = View.GONE

                })
            // The fill callback casts these slots to TextView or ImageView, so they must be
            // assigned before it runs, or the casts meet null views.
            adController!!.showAd(findViewById(R.id.web_ad)) {
                findViewById<NativeAdView>(R.id.web_ad).iconView = findViewById(R.id.web_ad_iv)
                findViewById<NativeAdView>(R.id.web_ad).headlineView = findViewById(R.id.web_ad_head)
                findViewById<NativeAdView>(R.id.web_ad).bodyView = findViewById(R.id.web_ad_subhead)
                findViewById<NativeAdView>(R.id.web_ad).callToActionView = findViewById(R.id.web_ad_chose)
            }
            AdManager.preLoad(6)
        }
        findViewById<TBWebView>(R.id.web).loadUrl(getUrl())
    }


    /**
     * Stays null when loadAD is false, which is why releaseResources uses a safe call.
     */
    var adController: AdManager.NativeAdLoader? = null

    override fun releaseResources() {
        adController?.destroy()
        findViewById<TBWebView>(R.id.web).destroyWebView()
    }

    fun getUrl(): String {
        // A missing extra gives an empty string, which then reaches loadUrl as is.
        return intent?.getStringExtra("url") ?: ""
    }

    fun getTitleText(): String {
        return intent?.getStringExtra("title") ?: ""
    }

    fun initTitle() {
        findViewById<TBTextView>(R.id.web_title).text = getTitleText()

    }

    fun isAdEnabled(): Boolean {
        return intent.getBooleanExtra("loadAD", false)
    }

    fun back(view: View) {
        // The activity closes only when the web view has no page to go back to.
        if (findViewById<TBWebView>(R.id.web).goBackIfPossible().not()) {
            if (getUrl().contains("speedtest")) {
                LiveDataEventBus.post(TBADEvent.EVENT_SPEED_BACK_AD, Any())
            }
            finish()
        }
    }

    /**
     * While true, a system back press is ignored entirely.
     */
    var backBlocked = false
    /**
     * Unlike back, this does not step through web history first.
     */
    override fun onBackPressed() {
        if (backBlocked.not()) {
            if (getUrl().contains("speedtest")) {
                LiveDataEventBus.post(TBADEvent.EVENT_SPEED_BACK_AD, Any())
            }
            super.onBackPressed()
        }
    }

}
