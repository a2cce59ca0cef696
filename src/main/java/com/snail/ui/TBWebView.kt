/*
 * Hosts a WebView and a progress bar, and looks both up by id on every use instead of caching
 * them. setupWebView enables JavaScript, zoom and storage, and exposes the bridge object as
 * "android". It also installs a chrome client that drives the progress bar and forwards page
 * titles, and a view client that reacts to load errors. Connection-type errors log an analytics
 * event, show a toast through switchWebHost and invoke onSwitchDomain.
 */
package com.snail.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.google.firebase.analytics.FirebaseAnalytics
import com.snail.R
import app.ads.DomainManager
import app.util2.DebugMenu
import com.snail.web.JsInterfaceListener

/**
 * Wraps the WebView and progress bar inflated from layout_web. Call setupWebView before loadUrl
 * so scripts, the bridge and both clients are in place.
 */
class TBWebView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Set by setupWebView. It is null until then, so any title received earlier is dropped.
     */
    private var titleCallback: ((String) -> Unit?)? = null

    /**
     * Invoked after a connect, host lookup, SSL handshake, unsafe resource or timeout error.
     */
    var onSwitchDomain: (() -> Unit?)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_web, this, true)
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun settingWebView(jsInterface: JsInterfaceListener) {
        findViewById<WebView>(R.id.tb_web_view).settings.apply {
            javaScriptEnabled = true
            setSupportZoom(true)//这两行代码设置网页支持缩放
            setDisplayZoomControls(true)
            domStorageEnabled = true
            databaseEnabled = true
        }

        // Page scripts reach the listener's @JavascriptInterface methods under the global name
        // android.
        findViewById<WebView>(R.id.tb_web_view).addJavascriptInterface(jsInterface, "android")

        findViewById<WebView>(R.id.tb_web_view).webChromeClient = ProgressChromeClient()

        findViewById<WebView>(R.id.tb_web_view).webViewClient = WebErrorClient()
    }

    fun canGoBack(): Boolean {

        return findViewById<WebView>(R.id.tb_web_view).canGoBack()

    }

    /**
     * Returns true when history was popped, so a back-press handler can skip its default
     * behaviour.
     */
    fun goBackIfPossible(): Boolean {
        return if (canGoBack()) {
            findViewById<WebView>(R.id.tb_web_view).goBack()
            true
        } else {
            false
        }
    }

    fun setupWebView(jsInterfaceListener: JsInterfaceListener, titleCallback: ((String) -> Unit?)?) {
        settingWebView(jsInterfaceListener)
        this.titleCallback = titleCallback
    }

    fun loadUrl(url: String) {
        findViewById<WebView>(R.id.tb_web_view).loadUrl(url)
    }

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // At 100 the bar is hidden. Any lower value shows it and sets the progress, animated
            // on API 24 and above, where setProgress(int, boolean) exists.
            if (newProgress == 100) {
                findViewById<ContentLoadingProgressBar>(R.id.tb_web_progress).hide()
            } else {
                findViewById<ContentLoadingProgressBar>(R.id.tb_web_progress).show()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    findViewById<ContentLoadingProgressBar>(R.id.tb_web_progress).setProgress(
                        newProgress,
                        true
                    )
                } else {
                    findViewById<ContentLoadingProgressBar>(R.id.tb_web_progress).progress =
                        newProgress
                }
            }

            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)

            // A null title is passed on as an empty string.
            titleCallback?.invoke(title ?: "")
        }
    }

    inner class WebErrorClient : WebViewClient() {
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError
        ) {

            super.onReceivedError(view, request, error)
        }


        /**
         * The newer overload above calls super, which on API 23+ forwards main-frame errors to
         * this deprecated overload, so the handling lives here.
         */
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(
            view: WebView?, errorCode: Int, description: String?, failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Logged for every error code, before the filter below.
            FirebaseAnalytics.getInstance(context).logEvent("pay_page_failed", null)
            when (errorCode) {
                WebViewClient.ERROR_CONNECT,
                WebViewClient.ERROR_HOST_LOOKUP,
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE,
                WebViewClient.ERROR_UNSAFE_RESOURCE,
                WebViewClient.ERROR_TIMEOUT -> {

                    DomainManager.noopDomainHook()
                    switchWebHost()

                    onSwitchDomain?.invoke()
                }
            }
        }
    }

    /**
     * Shows a test toast through DebugMenu; this method does not change any host.
     */
    fun switchWebHost() {
        DebugMenu.showToast("Test: Web host switch")
    }

    fun destroyWebView() {
        // Stops loading and clears cache, form data, SSL choices and history before destroy(); the
        // WebView must not be used afterwards.
        findViewById<WebView>(R.id.tb_web_view)?.apply {
            stopLoading()
            settings.javaScriptEnabled = false
            clearCache(true)
            clearFormData()
            clearMatches()
            clearSslPreferences()
            clearDisappearingChildren()
            clearHistory()
            removeAllViews()
            clearAnimation()
            destroy()
        }

    }

}
