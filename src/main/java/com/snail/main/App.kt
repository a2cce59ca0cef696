/*
 * Application entry point that sets up event tracking, the Core, logging, the WebView data
 * directory and the HTTP client in every process. Only in the process named by mainProcessName
 * does it register activity tracking and load the manager modules. ActivityTracker counts started
 * activities. When the count rises from zero after more than backgroundTimeoutMs in the
 * background, with no ad window showing and no connect or disconnect in progress, it reopens the
 * splash screen over the current activity. WorkManager's configuration is supplied by the Core.
 */
package com.snail.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration as WorkConfiguration
import com.adjust.sdk.Adjust
import app.ads.DomainManager
import app.ads.ManagerRegistry
import app.event.EventTracker
import app.event.FirebaseEventSink
import app.net.HttpClientFactory
import app.util2.LogFacade
import app.util2.AppPrefs
import app.util2.RxTimers
import com.github.shadowsocks.Core
import com.logger.core.AppLogger
import com.orhanobut.logger.AndroidLogAdapter
import com.snail.base.BaseActivity
import com.snail.main.model.CoreServerManager
import com.snail.net.http.entity.HttpConfig

class App: Application(), WorkConfiguration.Provider {
    companion object {
        /**
         * Filled by the callback passed to changeUserProperty in initModules, not by
         * resolveProcessName.
         */
        var currentProcessName: String?=null
        /**
         * ActivityTracker sets this on each resume and does not clear it on pause, stop or
         * destroy.
         */
        var currentActivity: Activity?=null
        fun localCountry(): String? = java.util.Locale.getDefault().country
    }

    /**
     * Counts activities that have started but not yet stopped. It is incremented after the
     * background check in onActivityStarted and decremented in onActivityStopped.
     */
    var activityCount:Int = 0
        private set

    private val core = Core

    inner class ActivityTracker : ActivityLifecycleCallbacks {
        /**
         * Holds the time the count last fell to zero, or -1 while in the foreground. It is reset
         * to -1 on the first start after a background period.
         */
        var lastBackgroundTime:Long = -1

        @SuppressLint("CheckResult")
        override fun onActivityStarted(activity: Activity) {
            if (activityCount == 0){
                if (lastBackgroundTime != -1L){
                    if (!AdManager.hasADWindow){
                        val currentTimeMillis = System.currentTimeMillis()
                        // Example: stopped at 10000 ms and started again at 12500 ms gives 2500,
                        // which is above 2000, so the reload is scheduled. A start at 11500 ms
                        // gives 1500 and schedules nothing.
                        if (currentTimeMillis - lastBackgroundTime > backgroundTimeoutMs) {
                            //检查app进入后台的时长
                            if (!CoreServerManager.isConnting() && !CoreServerManager.isDisConnting()){
                                // Deferred by 200 ms instead of running inside this start
                                // callback. The subscription result is discarded, which is why
                                // CheckResult is suppressed.
                                RxTimers.delayOnce(200L).subscribe {
                                    reloadSplashIfNeeded()
                                }
                            }

                        }
                    }
                    // Cleared whether or not a reload was scheduled, returning the tracker to its
                    // foreground state.
                    lastBackgroundTime = -1
                }
            }
            activityCount++
        }

        private fun reloadSplashIfNeeded() {
            AppLogger.log("Leve aty reload -> $currentActivity")
            // Reads currentActivity after the delay, so it targets whichever activity resumed
            // last. Only BaseActivity screens other than the splash screen trigger it.
            if (currentActivity != null && currentActivity is BaseActivity && currentActivity !is SplashAty) {
                SplashAty.start(currentActivity!!,true)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {
            // When the last started activity stops, the app counts as backgrounded and the time is
            // recorded for the next onActivityStarted.
            activityCount--
            if (activityCount == 0){
                lastBackgroundTime = System.currentTimeMillis()
            }

        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }



        override fun onActivityDestroyed(activity: Activity) {

        }


    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        core.updateNotificationChannels()
    }

    override fun onCreate() {
        super<Application>.onCreate()
        EventTracker.setEventSink(FirebaseEventSink(this))

        // Steps up to initHttpConfig run in every process. The branch below limits activity
        // tracking and module loading to the main process.
        core.init(this, MainActivity::class)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        initLibraries()
        setupWebViewSuffix()
        initHttpConfig()
        // Before Android P, an unmatched pid yields an empty name, which also fails this check.
        if (resolveProcessName(this) == mainProcessName ){
            registerActivityLifecycleCallbacks(ActivityTracker())
            initModules()
            onMainProcessCreate()
        }
    }

    /**
     * Returns the name of the current process.
     */
    fun resolveProcessName(context: Context): String {
        // From Android P the name comes directly from Application.getProcessName. Before that, it
        // is looked up among the running processes by pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        } else {
            return getProcessNameOld(context)
        }
    }

    private fun getProcessNameOld(context: Context): String {
        val pid = android.os.Process.myPid()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (info in activityManager.runningAppProcesses) {
            if (info.pid == pid) {
                AppLogger.log("currentProcessName ${info.processName}" )
                return info.processName
            }
        }
        // Empty when no running process entry matches this pid.
        return ""
    }

    fun onMainProcessCreate() {

    }


    fun initHttpConfig(){
        HttpClientFactory.init(this,HttpConfig)
    }

    /**
     * Compared with the current process name to decide both main-process setup and whether WebView
     * needs a data directory suffix.
     */
    private val mainProcessName = "vpn.global.free.proxy.super"
    fun initModules(){
        CoreServerManager.changeUserProperty(null, "Country_open") { s -> currentProcessName=s }
        AppLogger.log("初始化Manager")
        moduleRegistry.addManager(AppPrefs)
            .addManager(AdManager)
            .addManager(DomainManager)
            .addManager(CoreServerManager)
            .loadAll()
    }

    fun initLibraries(){
        AppLogger.addAdapter(AndroidLogAdapter())
        AppLogger.addAdapter(LogFacade())
    }

    /**
     * Milliseconds the app must stay in the background before returning reopens the splash screen.
     * The comparison is strictly greater-than.
     */
    private val backgroundTimeoutMs = 2000
    private val moduleRegistry = ManagerRegistry()

    fun setupWebViewSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName =  Application.getProcessName()
            if (mainProcessName != processName) {//判断不等于默认进程名称
                // From Android P, processes using WebView cannot share one data directory. Each
                // secondary process therefore uses its own name as the suffix, while the main
                // process keeps the default.
                WebView.setDataDirectorySuffix(processName)
            }
        }

    }

    /**
     * WorkManager reads this through Configuration.Provider, and the Core builds it.
     */
    override fun getWorkManagerConfiguration(): WorkConfiguration = core.getWorkManagerConfiguration()

}
