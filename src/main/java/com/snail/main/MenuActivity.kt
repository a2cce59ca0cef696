/*
 * Shows a menu screen with the installed version and handlers for going back, opening the privacy
 * page, rating, sharing and checking for updates. Each public handler takes a View, the signature
 * Android needs for methods named in a layout's onClick attribute. The upgrade check shows the
 * shared progress dialog and asks ServerRepository for version data. The response either opens an
 * update dialog or shows a toast, and the dialog is dismissed on success and on error alike.
 */
package com.snail.main

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.config.ProxyConfig
import app.config.ProxyConfigBuilder
import api.service.ServerRepository
import app.util2.DialogFactory
import app.util2.UiHelper
import com.github.shadowsocks.Core
import com.snail.base.BaseActivity
import com.snail.main.model.VersionChecker
import com.snail.net.http.callback.HandleErrorCallBack
import com.snail.ui.TBTextView

class MenuActivity : BaseActivity() {
    override fun getBinding(): ProxyConfigBuilder {
        return ProxyConfig().build()
    }

    /**
     * The label becomes "v" followed by the version name from Core.packageInfo, so a version name
     * of 1.2.3 shows as v1.2.3.
     */
    override fun initData(bundle: Bundle?) {
        setContentView(R.layout.lay_menu)
        findViewById<TBTextView>(R.id.st_version).setText("v" + Core.packageInfo.versionName)
    }

    fun back(view: View) {
        finish()
    }

    fun privacy(view: View) {
        launchActivity(PrivacyActivity::class.java)
    }

    fun rateUs(view: View) {
        UiHelper.openPlayStore(this)
    }

    /**
     * Sends plain text holding a store link built from this app's packageName, inside a chooser
     * with no title so the user picks which app shares it.
     */
    fun share(view: View) {
        val shareIntent = Intent()
        shareIntent.setAction(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Global VPN https://play.google.com/store/apps/details?id=" + packageName)
        shareIntent.setType("text/plain")
        startActivity(Intent.createChooser(shareIntent, null))
    }

    /**
     * Null data, and data whose version is null or empty, both count as already up to date. Only a
     * non-empty version opens the dialog, which is why the later !! on version cannot throw.
     */
    fun upgrade(view: View) {
        progressDialog.show()
        ServerRepository.checkVersion(HandleErrorCallBack(
            {
                if (it.data != null) {
                    if (!TextUtils.isEmpty(it.data!!.version)) {
                        val checker = it.data!!
                        DialogFactory.createUpdateDialog(this@MenuActivity,
                            checker.version!!,
                            checker.link,
                            checker.isFore,
                            checker.log)
                            .show()
                    } else {
                        UiHelper.showShortToast("Already the latest version")
                    }
                } else {
                    UiHelper.showShortToast("Already the latest version")
                }
                // This runs after either branch, so the dialog opened at the start of upgrade
                // always closes; the error callback below dismisses it too.
                progressDialog.dismiss()
            },
            { code, msg -> progressDialog.dismiss() },
            false
        ))
    }

    override fun releaseResources() {
    }
}
