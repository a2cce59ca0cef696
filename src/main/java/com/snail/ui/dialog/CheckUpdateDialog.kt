/*
 * Update prompt that shows a version title and release notes, with a submit button that opens a
 * download link. When forceUpdate is true, the dialog cannot be cancelled and its close button is
 * hidden. Links are started from Core.app with FLAG_ACTIVITY_NEW_TASK, which is required when
 * starting an activity from a non-activity context.
 */
package com.snail.ui.dialog

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.shadowsocks.Core
import com.snail.R
import com.snail.ui.TBTextView

class CheckUpdateDialog constructor(
    context: Context,
    private val versionName: String?,
    val apkUrl: String?,
    private val forceUpdate: Boolean,
    private val updateContent: String?
) : Dialog(context) {

    init {
        setContentView(
            LayoutInflater.from(context).inflate(
                R.layout.view_dialog_update,
                ConstraintLayout(context),
                false
            )
        )
        setupViews()
    }

    inner class DownloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }

    }

    fun setupViews() {
        setCanceledOnTouchOutside(!forceUpdate)
        setCancelable(!forceUpdate)

        findViewById<ImageView>(R.id.close_btn).visibility = if (forceUpdate) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.close_btn).setOnClickListener(::onCloseClick)

        findViewById<TBTextView>(R.id.update_content).text = updateContent
        findViewById<TBTextView>(R.id.update_title).text = context.getString(R.string.cumulus_update_title, "v$versionName")
        findViewById<TBTextView>(R.id.update_submit).setOnClickListener(::onSubmitClick)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onSubmitClick(view: View) {
        // 渠道为本地安装包时直接打开下载地址，否则跳转应用商店
        if ("GP" == "Local_pkg") {
            openLink(apkUrl, false)
        } else {
            openLink("https://play.google.com/store/apps/details?id=${context.packageName}", true)
        }
    }

    fun openLink(url: String?, useGooglePlay: Boolean) {
        // If no Play Store app handles the intent, startActivity throws. The catch then retries
        // the same URL without setPackage so any browser can open it; a failure on that retry is
        // not caught.
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (useGooglePlay) {
                    setPackage("com.android.vending")
                }
            }
            Core.app.startActivity(intent)
        } catch (e: Exception) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            Core.app.startActivity(intent)
        }
    }
}
