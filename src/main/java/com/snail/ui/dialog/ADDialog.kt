/*
 * Full-screen dialog that shows an AdMob native ad in one of two layouts, picked by builder.style,
 * with a skip countdown taken from the ad setting. onStart runs a one-second RxJava interval. The
 * host activity's lifecycle pauses the countdown on stop and resumes it on start with the seconds
 * left. When the countdown ends, the dialog either dismisses itself (skip_ads) or turns the
 * counter into a close button. AdManager.hasADWindow is true between onStart and onStop.
 */
package com.snail.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.snail.R
import com.snail.base.BaseActivity
import com.snail.main.AdManager
import com.snail.main.model.AdSource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.ads.nativead.NativeAd
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ADDialog(context: Context, builder: Builder) :
    Dialog(context, R.style.FullScreen), LifecycleObserver {

    private var isCountDownPending = false

    private var countDownDisposable: Disposable? = null
    /**
     * Set on the activity's ON_STOP, so ON_START restarts the countdown only after a real stop.
     */
    private var stoppedByLifecycle = false
    val builder = builder

    //倒计时结束后是否自动关闭
    private var skipAds = false
    private var skipTime = 0L
    /**
     * Seconds left on the countdown, updated on each tick. It starts equal to skipTime.
     */
    private var remainingSeconds = 0

    /**
     * Style 1 picks the _a views and any other value the _b views, matching the layout set in
     * init.
     */
    val mediaView: MediaView
        get() = findViewById(
            if (builder.style == 1) R.id.ad_media_a else R.id.ad_media_b
        )
    val adContentView: NativeAdView
        get() = findViewById(
            if (builder.style == 1) R.id.ad_content_a else R.id.ad_content_b
        )
    val iconView: ImageView?
        get() = findViewById(
            if (builder.style == 1) R.id.ad_icon_a else R.id.ad_icon_b
        )
    val titleView: TextView
        get() = findViewById(
            if (builder.style == 1) R.id.ad_title_a else R.id.ad_title_b
        )
    val subtitleView: TextView
        get() = findViewById(
            if (builder.style == 1) R.id.ad_subtitle_a else R.id.ad_subtitle_b
        )
    val actionView: TextView
        get() = findViewById(
            if (builder.style == 1) R.id.ad_action_a else R.id.ad_action_b
        )
    val closeView: ImageView
        get() = findViewById(
            if (builder.style == 1) R.id.ad_close_a else R.id.ad_close_b
        )
    val countDownView: TextView
        get() = findViewById(
            if (builder.style == 1) R.id.ad_count_down_a else R.id.ad_count_down_b
        )

    init {
        this.skipAds = builder.adSetting?.skip_ads ?: false
        this.skipTime = builder.adSetting?.skiptime?.toLong() ?: 0
        this.remainingSeconds = this.skipTime.toInt()

        if (builder.style == 1) {
            setContentView(R.layout.ad_layout_a)
        } else {
            setContentView(R.layout.ad_layout_b)
        }

        // Back, touching outside and cancel cannot close the dialog. The context must be a
        // BaseActivity, because the cast below registers this dialog on its lifecycle.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        (context as BaseActivity).lifecycle.addObserver(this)
        bindNativeAd()
    }

    /**
     * Disposing first stops later ticks from touching the views. onDismiss runs before the window
     * is removed.
     */
    override fun dismiss() {
        countDownDisposable?.dispose()
        builder.onDismiss?.invoke()
        super.dismiss()
    }

    // 屏蔽返回键
    override fun onBackPressed() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAtyStop() {
        Logger.d("hasADWindow -> Stop")
        // Only a running countdown is disposed. The flag is still set so that onAtyStart can tell
        // a resume from the first start.
        if (remainingSeconds > 0) {
            Logger.d("hasADWindow -> 倒计时关闭")
            countDownDisposable?.dispose()
        }
        stoppedByLifecycle = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAtyStart() {
        Logger.d("hasADWindow -> Start")

        if (stoppedByLifecycle && remainingSeconds > 0) {
            // Resumes with what was left, for example 3 of 5 seconds, rather than restarting from
            // skipTime.
            countDownDisposable = startCountDown(remainingSeconds.toLong())
        }
        stoppedByLifecycle = false
    }

    override fun show() {
        super.show()
    }

    override fun onStart() {
        super.onStart()
        AdManager.hasADWindow = true

        Logger.d("[AD] start count down!")

        // With no skip time, the close view works at once and the counter shows the close
        // drawable.
        if (skipTime > 0) {
            countDownView.text = skipTime.toString()
            countDownDisposable = startCountDown(skipTime)
        } else {
            closeView.setOnClickListener(::onCloseClick)
            countDownView.text = ""
            countDownView.setBackgroundResource(R.drawable.drawable_count_down_close)
        }
    }

    override fun onStop() {
        super.onStop()
        AdManager.hasADWindow = false
        // Removes the lifecycle observer added in init.
        if (builder.context is BaseActivity) {
            (builder.context as BaseActivity).lifecycle.removeObserver(this)
        }
    }

    /**
     * Each setter returns the same builder. style defaults to 1. adSetting defaults to null, which
     * means no countdown and no auto-dismiss.
     */
    open class Builder(var context: Context, var ad: NativeAd) {
        var style: Int = 1
            private set

        var adSetting: AdSource.ADSetting? = null
            private set

        var onDismiss: (() -> Unit)? = null
            private set

        fun setOnDismiss(onDismiss: (() -> Unit)) = also { this.onDismiss = onDismiss }

        fun setAdSetting(adSetting: AdSource.ADSetting?) = also { this.adSetting = adSetting }
        fun setStyle(style: Int) = also { this.style = style }
        fun build() = ADDialog(this.context, this)
    }

    private fun onCloseClick(v: View) {
        this.dismiss()
    }

    private fun onCountDownTick(totalTime: Long, time: Long) {
        // The interval emits 0, 1, 2 and so on. With totalTime 5, the first tick (after one
        // second) shows 5, and the sixth tick shows 0.
        remainingSeconds = (totalTime - time.toInt()).toInt()
        countDownView.text = remainingSeconds.toString()
    }

    private fun onCountDownError(it: Throwable) {

    }

    /**
     * With skip_ads the dialog closes itself. Otherwise the close view only now gets a click
     * listener and the user must tap it.
     */
    private fun onCountDownFinished() {
        Logger.d("hasADWindow -> Finish")
        if (this.skipAds) {
            this.dismiss()
        } else {
            countDownView.text = ""
            countDownView.setBackgroundResource(R.drawable.drawable_count_down_close)
            closeView.setOnClickListener(::onCountDownClick)
        }

        isCountDownPending = false
    }

    private fun onCountDownClick(view: View) {
        this.dismiss()
    }

    fun startCountDown(skipTime: Long): Disposable {
        Logger.d("hasADWindow -> startCountDown")
        // take(skipTime + 1) gives skipTime + 1 ticks, so completion arrives about skipTime + 1
        // seconds after the start.
        return Observable.interval(1, 1, TimeUnit.SECONDS).take(skipTime + 1).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onCountDownTick(skipTime, it) },
                { onCountDownError(it) },
                { onCountDownFinished() }
            )
    }

    /**
     * Registers the child views on the NativeAdView so the ad SDK can track them, then fills icon,
     * headline, body and call-to-action from the ad. The icon drawable may be null.
     */
    fun bindNativeAd() {
        adContentView.also {
            it.mediaView = mediaView
            it.mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
            it.setNativeAd(builder.ad)

            //icon
            it.iconView = iconView

            //title
            it.headlineView = titleView

            //body
            it.bodyView = subtitleView

            it.callToActionView = actionView

            if (builder.adSetting != null) {
                AdManager.settingClickEnable(builder.adSetting!!, it)
            }

            (it.iconView as ImageView).setImageDrawable(builder.ad.icon?.drawable)
            (it.headlineView as TextView).text = builder.ad.headline
            (it.bodyView as TextView).text = builder.ad.body
            (it.callToActionView as TextView).text = builder.ad.callToAction
        }
    }

}
