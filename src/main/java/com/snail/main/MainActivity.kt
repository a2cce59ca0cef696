/*
 * Runs the app's main screen: it starts, stops or interrupts a proxy connection, mirrors the
 * connection state in the UI, and shows a native ad. Taps on the action text or logo, and
 * CoreServerManager's notifyConnHandler, all lead to tryToggleConnection. That method first gets
 * VPN consent through checkVpnPermission and VpnPermissionContract, then acts through
 * MainViewModel or CoreServerManager. State changes come back through the view model's LiveData
 * into updateStatus, which picks one of four apply* methods. connRouter holds the chosen group and
 * connection type, which event-bus results from other screens update, and back, finish or destroy
 * end the whole process.
 */
package com.snail.main

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.Process
import android.text.format.Formatter
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.github.shadowsocks.Core
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.snail.base.BaseActivity
import com.snail.main.dao.CoreDao
import com.snail.main.model.ConnRouter
import com.snail.main.model.ConnectionInfo
import com.snail.main.model.CoreServerManager
import com.snail.main.model.GroupItem
import com.snail.main.model.GroupRepository
import com.snail.main.model.VersionChecker
import com.snail.main.viewmodel.MainViewModel
import com.snail.ui.TBTextView

import com.app.ads.LiveDataEventBus
import app.ads.BadgeManager
import app.ads.BadgeRefreshObserver
import app.ads.DialogQueue
import model.event.GroupSelection
import model.event.SmartConnectionEvent
import app.config.ProxyConfig
import app.config.ProxyConfigBuilder
import app.util2.AppPrefs
import app.util2.DebugMenu
import app.util2.DialogFactory
import app.util2.RequestManagerProvider
import app.util2.PingEntity
import app.util2.PingUtil
import com.logger.core.AppLogger
import app.service.core.prefs.store.ServiceSettings

/**
 * Registers itself with BadgeManager in initData as a BadgeRefreshObserver.
 */
class MainActivity : BaseActivity(), BadgeRefreshObserver {
    companion object {
        @JvmField
        val LAUNCHER = Launcher()
    }
    /**
     * Holds no state, so the single shared instance in LAUNCHER serves every caller.
     */
    class Launcher {
        /**
         * With no activity, it starts from Core.app in a new task with default options. Any
         * bundle travels under the "extra" key.
         */
        fun launch(activity: BaseActivity?, bundle: Bundle?) {
            val intent: Intent
            val context: Context
            // Starting an activity from the application context rather than an activity context
            // requires FLAG_ACTIVITY_NEW_TASK, which is why only this branch adds it.
            if (activity == null) {
                context = Core.app
                intent = Intent(Core.app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (bundle != null) {
                    intent.putExtra("extra", bundle)
                }
                ContextCompat.startActivity(context, intent, ActivityOptionsCompat.makeBasic().toBundle())
            } else {
                context = activity
                intent = Intent(context, MainActivity::class.java)
                if (bundle != null) {
                    intent.putExtra("extra", bundle)
                }
                // Null options leave the default window transition in place.
                ContextCompat.startActivity(context, intent, null)
            }
        }
    }

    /**
     * True from onStop until the next onPostStart; the native-ad callback in loadNativeAd reads it
     * to decide whether to bind now or defer.
     */
    private var stopped: Boolean = false
    /**
     * An ad that finished loading while the screen was stopped; onPostStart binds it and then
     * clears it, so it is bound once.
     */
    private var pendingAd: NativeAd? = null
    /**
     * Shows its next queued dialog when EVENT_START_SEQ_DIALOG_SHOW arrives and again each time
     * the update dialog is dismissed.
     */
    private val adGate = DialogQueue()
    private lateinit var viewMode: MainViewModel
    /**
     * currentConnType DICT_CONN means the user chose the group held in selectItem; any other type
     * goes through CoreServerManager.smartConn in startConnection.
     */
    private var connRouter = ConnRouter()

    /**
     * The animated value steps through 0..4 every 1500 ms without end; updateLoadingText uses it
     * as the number of dots to append, so the button text cycles its trailing dots.
     */
    private val loadingAnim: ValueAnimator by lazy {
        ValueAnimator.ofInt(0, 4).apply {
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            duration = 1500
        }
    }

    /**
     * Launcher that asks the user for the VPN permission; the callback receives true when it was refused.
     */
    private val vpnPermissionLauncher: ActivityResultLauncher<Void?> =
        registerForActivityResult(VpnPermissionContract()) { denied -> showVpnDeniedToast(denied) }


    override fun getBinding(): ProxyConfigBuilder = ProxyConfig().build()

    /**
     * Steps run in this order: the layout is set before any findViewById, and viewMode is assigned
     * before updateConnUi reads viewMode.isConnected.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_main)
        Core.mainAty = this
        BadgeManager.registerBadgeObserver(this)

        // VM
        viewMode = obtainViewModel(MainViewModel::class.java)
        // updateStatus is the only route by which connection state reaches the UI.
        viewMode.getConnStateInfo().observe(this, this::updateStatus)
        connRouter.selectItem = viewMode.getCurrentGroupItem()
        // onConnResult stores -1 for smart, -2 for free, or a group n_id. Any stored id above -1
        // restores direct mode, and both negatives restore smart mode. For example, 17 gives
        // DICT_CONN and -2 gives SMART_CONN.
        connRouter.currentConnType = if (AppPrefs.lastConn > -1) {
            ConnectionInfo.DICT_CONN
        } else {
            ConnectionInfo.SMART_CONN
        }

        // UIs
        updateConnUi(connRouter.currentConnType, connRouter.selectItem)

        // logics
        CoreServerManager.notifyConnHandler = {
            AppLogger.log(" ")
            tryToggleConnection()
        }
        // The action text, the logo and the notifyConnHandler set just above all share one toggle,
        // so each follows the same permission and state checks.
        findViewById<TBTextView>(R.id.glb_action).setOnClickListener {
            tryToggleConnection()
        }
        findViewById<LottieAnimationView>(R.id.main_logo_view).setOnClickListener {
            tryToggleConnection()
        }
        findViewById<ImageView>(R.id.main_bar_left_btn).setOnClickListener {
            launchActivity(MenuActivity::class.java)
        }
        // The server list is blocked mid connect, so the chosen group cannot change under a
        // running connect.
        findViewById<ConstraintLayout>(R.id.main_select_btn).setOnClickListener {
            if(viewMode.isConnecting)return@setOnClickListener
            launchActivity(ServerListAty::class.java, null)
        }

        // The logo is handed to DebugMenu.installLongClick, while its ordinary click still toggles
        // the connection.
        findViewById<LottieAnimationView>(R.id.main_logo_view).apply {
            DebugMenu.installLongClick(this)
        }

        // init cores
        CoreServerManager.initServer(this)
        loadNativeAd()
    }

    /**
     * Wires bus events to handlers. Server picks go to onConnResult and smart or free results to
     * onConnStopResult, while ad events 6 and 7 go to showAd. The three registrations with a null
     * owner are not tied to this activity's lifecycle.
     */
    override fun observeEvents(eventBus: LiveDataEventBus) {
        eventBus.observe(this, Observer<GroupSelection> { onConnResult(it) }, TBMainEvent.EVENT_MAIN_CHANGE_SERVER)
        eventBus.observe(this, Observer<SmartConnectionEvent> { onConnStopResult(it) }, TBMainEvent.EVENT_MAIN_SMART_CONN)
        eventBus.observeWith(this, Observer<Any?> { showNoticeDialog() }, TBMainEvent.EVENT_USER_SERVER_LIMIT, true)
        eventBus.observeWith(this, Observer<Any?> { showVersionDialog(it as VersionChecker?) }, TBMainEvent.EVENT_USER_UPDATE, true)
        eventBus.observeWith(this, Observer<Any?> { adGate.showNextDialogIf(true) }, TBMainEvent.EVENT_START_SEQ_DIALOG_SHOW, true)
        eventBus.observe(this, Observer<Any?> { viewMode.loadNotices() }, TBMainEvent.EVENT_UPDATE_NOTIFY)
        eventBus.observe(null, Observer<Boolean> { isOpen -> CoreServerManager.goToResultPage(isOpen) }, TBMainEvent.EVENT_SHOW_RESULT_PAGE)
        eventBus.observe(null, Observer<Any?> { showAd(6) }, TBADEvent.EVENT_SPEED_BACK_AD)
        eventBus.observe(null, Observer<Any?> { showAd(7) }, TBADEvent.EVENT_SEVER_BACK_AD)
        eventBus.observe(this, Observer<Any?> { loadNativeAd() }, TBADEvent.EVENT_HOME_HOT_RELOAD_AD)

        // txRate fills the ux view and rxRate the dx view, each formatted as a readable size
        // inside R.string.traffic.
        CoreServerManager.trafficUpdateEvent.observe(this) { traffic ->
            findViewById<TextView>(R.id.ux).text = getString(R.string.traffic, Formatter.formatFileSize(this, traffic.txRate))
            findViewById<TextView>(R.id.dx).text = getString(R.string.traffic, Formatter.formatFileSize(this, traffic.rxRate))
        }
    }

    /**
     * Points Core.mainAty back at this instance, as initData does.
     */
    override fun onAppRestart() {
        Core.mainAty = this
    }

    override fun releaseResources() {}

    /**
     * Clears stopped first, then binds any ad that loaded during the stop.
     */
    override fun onPostStart() {
        super.onPostStart()
        stopped = false
        pendingAd?.also {
            val nativeView = findViewById<NativeAdView>(R.id.home_ad)
            bindNativeAd(nativeView, it)
            pendingAd = null
        }
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    /**
     * Destroying the activity ends the process through killProcess.
     */
    override fun onPreDestroy() {
        killProcess()
    }

    /**
     * Expects the asset views that loadNativeAd assigned in its showAd callback. Any view that is
     * missing or of another type is skipped by the safe casts, and the ad's text and icon are
     * copied into the rest.
     */
    private fun bindNativeAd(nativeAdView: NativeAdView, ad: NativeAd) {
        nativeAdView.setNativeAd(ad)
        findViewById<NativeAdView>(R.id.home_ad)?.also {
            it.background = null
        }
        nativeAdView.callToActionView?.also {
            it.visibility = View.VISIBLE
        }
        findViewById<TextView?>(R.id.home_ad_tag)?.also {
            it.visibility = View.VISIBLE
        }
        (nativeAdView.callToActionView as? TextView)?.also {
            it.text = ad.callToAction
        }
        (nativeAdView.iconView as? ImageView)?.also {
            it.setImageDrawable(ad.icon?.drawable)
        }
        (nativeAdView.headlineView as? TextView)?.also {
            it.text = ad.headline
        }
        (nativeAdView.bodyView as? TextView)?.also {
            it.text = ad.body
        }
    }

    /**
     * adFlow picks the ad slot, for example 6 after the speed screen and 7 after the server
     * screen. Both callbacks do nothing, so nothing here depends on whether the ad showed.
     */
    private fun showAd(adFlow: Int) {
        AdManager.AdLoader(
            adFlow,
            this,
            { _, dispatcher: AdManager.AdLoader -> },
            { },
            showLoading = true,
            reload = true,
        ).start()
    }

    /**
     * CoreServerManager is cleared before the kill because no code of this process runs after
     * killProcess(myPid()).
     */
    private fun killProcess() {
        CoreServerManager.clear()
        Process.killProcess(Process.myPid())
    }

    private fun showVpnDeniedToast(denied: Boolean) {
        if (denied) {
            Toast.makeText(this, R.string.vpn_permission_denied, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A status matching none of the four branches leaves the UI unchanged.
     */
    private fun updateStatus(state: ConnectionInfo) {
        when (state.connectionStatus) {
            ConnectionInfo.CONNECTING -> applyConnectingUi()
            ConnectionInfo.CONNECTED -> applyConnectedUi(state)
            ConnectionInfo.DISCONNTING -> applyDisconnectingUi()
            ConnectionInfo.NO_CONNECTION -> applyStoppedUi(state)
        }
    }

    /**
     * Attaches the dot listener before starting the animator, so the first tick already writes
     * "connecting" text.
     */
    private fun applyConnectingUi() {
        startLoadingText(loadingAnim, getString(R.string.tb_connecting))
        loadingAnim.start()
        val lottie = findViewById<LottieAnimationView>(R.id.main_logo_view)
        lottie.setAnimation(R.raw.connecting_loading_anim)
        lottie.playAnimation()
    }

    /**
     * Listeners are removed before end(), because end() jumps to the final value and notifies
     * listeners; otherwise that last tick would overwrite "connected" with loading text.
     */
    private fun applyConnectedUi(state: ConnectionInfo) {
        loadingAnim.removeAllUpdateListeners()
        loadingAnim.end()
        findViewById<FrameLayout>(R.id.main_title_bar)
            .setBackgroundColor(resources.getColor(R.color.common_green))
        findViewById<TBTextView>(R.id.glb_action).text = getString(R.string.connected)
        findViewById<LottieAnimationView>(R.id.main_logo_view).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.main_logo_view)
            .setImageResource(R.drawable.ic_has_connected)
        findViewById<ImageView>(R.id.main_view_bg_cover)
            .setBackgroundResource(R.drawable.bg_highlight)
        updateConnUi(state.connType, state.currentItem)
    }

    /**
     * Same as the connecting UI, with only the text changed.
     */
    private fun applyDisconnectingUi() {
        startLoadingText(loadingAnim, getString(R.string.in_disconn))
        loadingAnim.start()
        val lottie = findViewById<LottieAnimationView>(R.id.main_logo_view)
        lottie.setAnimation(R.raw.connecting_loading_anim)
        lottie.playAnimation()
    }

    /**
     * Unlike the connected UI, this keeps a chosen group on screen: only smart or free mode falls
     * back to the placeholder row, and the rate texts reset.
     */
    private fun applyStoppedUi(state: ConnectionInfo) {
        loadingAnim.removeAllUpdateListeners()
        loadingAnim.end()
        findViewById<TBTextView>(R.id.glb_action).text = getString(R.string.vpn_connect)
        findViewById<LottieAnimationView>(R.id.main_logo_view).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.main_logo_view)
            .setImageResource(R.drawable.ic_not_connected)
        findViewById<FrameLayout>(R.id.main_title_bar)
            .setBackgroundColor(resources.getColor(R.color.toolbar_color))
        findViewById<ImageView>(R.id.main_view_bg_cover)
            .setBackgroundResource(R.drawable.bg_normal)
        if (connRouter.currentConnType != ConnectionInfo.DICT_CONN) {
            updateConnUi(ConnectionInfo.FREE_CONN, null)
        }
        findViewById<TextView>(R.id.ux).text = "0 mb/s"
        findViewById<TextView>(R.id.dx).text = "0 mb/s"
    }

    /**
     * Does no permission or state check itself; tryToggleConnection and the forced branch of
     * onConnStopResult are its callers. Ad flow 4 is preloaded before either connect path starts.
     */
    private fun startConnection() {
        AdManager.preLoad(4)
        if (connRouter.currentConnType == ConnectionInfo.DICT_CONN) {
            viewMode.connectToGroup(connRouter.selectItem)
        } else {
            CoreServerManager.smartConn()
        }
    }

    /**
     * Swallows every touch event while the view model reports isDisconnected.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (viewMode.isDisconnected) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The ad view is made visible before loading. When flow 8 loads, the ad is dropped if the
     * activity is destroyed, held in pendingAd if stopped, and bound otherwise.
     */
    private fun loadNativeAd() {
        findViewById<NativeAdView>(R.id.home_ad).visibility = View.VISIBLE
        val loader = AdManager.NativeAdLoader(
            this,
            8,
            { unifiedNativeAdView: NativeAdView, unifiedNativeAd: NativeAd ->
                 if (!isDestroyed) {
                     if (stopped) {
                         pendingAd = unifiedNativeAd
                     } else {
                         bindNativeAd(unifiedNativeAdView, unifiedNativeAd)
                     }
                 }
             },
            {
             },
        )
        adLoader = loader
        loader.showAd(
            findViewById<NativeAdView>(R.id.home_ad),
            { it: NativeAdView ->
                 findViewById<NativeAdView>(R.id.home_ad).iconView = findViewById<ImageView>(R.id.home_ad_iv)
                 findViewById<NativeAdView>(R.id.home_ad).headlineView = findViewById<TBTextView>(R.id.home_ad_head)
                 findViewById<NativeAdView>(R.id.home_ad).bodyView = findViewById<TBTextView>(R.id.home_ad_subhead)
                 findViewById<NativeAdView>(R.id.home_ad).callToActionView = findViewById<TBTextView>(R.id.home_ad_chose)
            },
        )
    }

    /**
     * killProcess ends the process, so super.finish is reached only in form.
     */
    override fun finish() {
        killProcess()
        super.finish()
    }

    /**
     * Back does not pop the activity; it ends the process.
     */
    override fun onBackPressed() {
        killProcess()
    }

    /**
     * Gates, in order: VPN consent, then an ongoing disconnect. After that, idle starts a
     * connection, connected closes it with ad 4 preloaded, and connecting interrupts it; when
     * isDisconnected is true nothing happens.
     */
    private fun tryToggleConnection() {
        if (!checkVpnPermission()) {
            return
        }
        // Taps are ignored while CoreServerManager is mid disconnect, so a close cannot be
        // started twice; a tap mid connect interrupts it below.
        if (CoreServerManager.isDisConnting()) {
            return
        }
        if (!viewMode.isConnecting && !viewMode.isConnected) {
            startConnection()
        } else if (!viewMode.isDisconnected) {
            if (viewMode.isConnected) {
                // preload the result ad before closing the server
                AdManager.preLoad(4)
                viewMode.closeServer()
            } else if (viewMode.isConnecting) {
                viewMode.interruptConnection()
            }
        }
    }

    private fun checkVpnPermission(): Boolean {
        // Only vpn mode needs consent; VpnService.prepare returns null once this app holds it.
        // Otherwise the request is launched and the toggle is resumed from VpnPermissionContract.
        val intent = if ("vpn" == ServiceSettings.serviceMode()) VpnService.prepare(Core.app) else null
        if (intent != null) {
            vpnPermissionLauncher.launch(null)
            return false
        }
        return true
    }


    /**
     * Keeps the NativeAdLoader made by the latest loadNativeAd, replacing any earlier one.
     */
    private var adLoader: AdManager.NativeAdLoader? = null


    /**
     * Smart and free modes show the group only when connected and a group is given, and otherwise
     * show the placeholder. Other types, such as DICT_CONN, always go to updateGroupUi, which
     * ignores a null group.
     */
    private fun updateConnUi(connType: Int, group: GroupItem?) {
        when (connType) {
            ConnectionInfo.SMART_CONN, ConnectionInfo.FREE_CONN -> {
                if (viewMode.isConnected && group != null) {
                    updateGroupUi(group)
                } else {
                    findViewById<TBTextView>(R.id.main_vpn_name).text = getText(R.string.action_connect)
                    findViewById<ImageView>(R.id.main_ping).setImageDrawable(null)
                    // Any pending image request into the icon is cleared first, so a late load
                    // cannot replace the placeholder set next.
                    RequestManagerProvider.getRequestManager(this)?.clear(findViewById<ImageView>(R.id.main_vpn_icon))
                    findViewById<ImageView>(R.id.main_vpn_icon).setImageResource(R.drawable.ic_vpn_server_gender)
                }
            }
            else -> updateGroupUi(group)
        }
    }

    private fun showNoticeDialog() {
        DialogFactory.createPolicyDialog(this).show()
    }

    /**
     * Appends as many dots as the animator's current value; for example, a value of 2 gives tips
     * followed by "..".
     */
    private fun updateLoadingText(tips: String, animator: ValueAnimator) {
        val dot = findViewById<TBTextView>(R.id.glb_action)
        dot.text = tips + "...".substring(0, animator.animatedValue as Int)
    }

    /**
     * Posts the text change to the UI thread and ignores any exception it throws.
     */
    private fun onLoadingTick(tips: String, animator: ValueAnimator) {
        try {
            runOnUiThread { updateLoadingText(tips, animator) }
        } catch (e: Exception) {
        }
    }

    /**
     * Each call adds one more listener; only applyConnectedUi and applyStoppedUi remove them.
     */
    private fun startLoadingText(animator: ValueAnimator, tips: String) {
        animator.addUpdateListener { onLoadingTick(tips, it) }
    }

    /**
     * event.index carries the connection type. The stored lastConn is -1 for smart and -2 for
     * free; otherwise it is the group's n_id, for example 5 for a group with n_id 5, or -1 when
     * the group is null. The toggle then runs at once.
     */
    private fun onConnResult(event: GroupSelection) {
        connRouter.selectItem = event.groupItem
        connRouter.currentConnType = event.index
        AppPrefs.lastConn = when (event.index) {
            ConnectionInfo.SMART_CONN -> -1
            ConnectionInfo.FREE_CONN -> -2
            else -> event.groupItem?.n_id ?: -1
        }
        updateConnUi(event.index, event.groupItem)
        tryToggleConnection()
    }

    /**
     * Clears the chosen group. Only FREE_CONN is saved as -2, and isForceConn calls
     * startConnection directly, skipping the permission and state checks in tryToggleConnection.
     */
    private fun onConnStopResult(event: SmartConnectionEvent) {
        connRouter.selectItem = null
        connRouter.currentConnType = event.connType
        updateConnUi(event.connType, null)
        if (event.connType == ConnectionInfo.FREE_CONN) {
            AppPrefs.lastConn = -2
        }
        if (event.isForceConn) {
            startConnection()
        } else {
            tryToggleConnection()
        }
    }

    /**
     * Dismissing the update dialog advances adGate, so queued dialogs show one after another.
     */
    private fun showVersionDialog(checker: VersionChecker?) {
        val dialog = DialogFactory.createUpdateDialog(
            this,
            checker?.version!!,
            checker.link,
            checker.isFore,
            checker.log,
        )
        dialog.setOnDismissListener { adGate.showNextDialogIf(true) }
        dialog.show()
    }

    /**
     * A ping from 1 to 99998 counts as a known value and is shown at once; any other value starts
     * three pings to the first IP, using an empty host when the group has no IP list.
     */
    private fun updateGroupUi(group: GroupItem?) {
        if (group == null) return
        val requestManager = RequestManagerProvider.getRequestManager(this)
        val loader = requestManager?.load(group.n_i)
        loader?.into(findViewById<ImageView>(R.id.main_vpn_icon))
        findViewById<TBTextView>(R.id.main_vpn_name).text = group.n_n_m
        if (1L <= group.ping && group.ping <= 99998L) {
            findViewById<ImageView>(R.id.main_ping).setImageDrawable(GroupRepository.getPingStateDrawable(group.ping))
            return
        }
        val pingEntity = PingEntity(group.ip_list?.firstOrNull() ?: "", nid = group.n_id)
        PingUtil.ping(listOf(pingEntity), pingCount = 3) {
            runOnUiThread {
                // Only in-range results are saved and applied. The ping icon is updated only while
                // the row shows this server (connected, or a chosen server), not the placeholder.
                if (1L <= pingEntity.tms && pingEntity.tms <= 99998L) {
                    // The measured ping is saved through CoreDao and also kept on the group, so
                    // the next call shows it without pinging.
                    CoreDao.pingDao().save(pingEntity)
                    group.ping = pingEntity.tms
                    if (viewMode.isConnected || connRouter.currentConnType == ConnectionInfo.DICT_CONN) {
                        findViewById<ImageView>(R.id.main_ping).setImageDrawable(GroupRepository.getPingStateDrawable(group.ping))
                    }
                }
            }
        }
    }

    /**
     * VPN 权限 Activity Result 合约
     * - createIntent：把 getSynchronousResult 中 prepare() 得到的 Intent 交给系统
     * - getSynchronousResult：返回 null 表示需要向用户申请权限
     * - parseResult：RESULT_OK 表示用户允许（返回 false），其它视为拒绝（返回 true）
     */
    private inner class VpnPermissionContract : ActivityResultContract<Void?, Boolean>() {
        /**
         * Carries the intent from VpnService.prepare in getSynchronousResult to createIntent,
         * which uses it once and clears it.
         */
        private var pendingIntent: Intent? = null

        override fun createIntent(context: Context, input: Void?): Intent {
            val intent = pendingIntent!!
            pendingIntent = null
            return intent
        }

        /**
         * When no consent is needed, the toggle runs here and a not-denied result returns at once,
         * so no system dialog is shown.
         */
        override fun getSynchronousResult(context: Context, input: Void?): ActivityResultContract.SynchronousResult<Boolean>? {
            // 只有 vpn 模式才需要 VpnService.prepare 权限，其它模式直接通过
            if ("vpn" == ServiceSettings.serviceMode()) {
                val session = VpnService.prepare(context)
                if (session != null) {
                    pendingIntent = session
                    return null
                }
            }
            tryToggleConnection()
            return ActivityResultContract.SynchronousResult(false)
        }

        /**
         * After consent, the toggle runs again and now passes checkVpnPermission, because prepare
         * returns null for this app.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return if (resultCode == RESULT_OK) {
                tryToggleConnection()
                false
            } else {
                true
            }
        }
    }
}
