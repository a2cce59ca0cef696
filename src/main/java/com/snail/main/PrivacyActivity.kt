/*
 * Static screen that inflates the privacy layout, closes on back, and holds nothing to release.
 */
package com.snail.main

import android.os.Bundle
import android.view.View
import app.config.ProxyConfig
import app.config.ProxyConfigBuilder
import com.snail.base.BaseActivity

class PrivacyActivity : BaseActivity() {
    override fun getBinding(): ProxyConfigBuilder {
        return ProxyConfig().build()
    }

    override fun initData(bundle: Bundle?) {
        setContentView(R.layout.lay_privacy)
    }

    fun back(view: View) {
        finish()
    }

    override fun releaseResources() {

    }

}
