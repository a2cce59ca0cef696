/*
 * Tracks which installed apps that request internet access are marked for proxying, and builds a
 * sorted list of them. The package map is computed once and then cached. setProxiedPackages turns
 * the saved list of package names into a set of proxied uids, and rebuildProxiedApps reads those
 * uids to put proxied apps first. onLoad runs both steps in that order on an IO thread and keeps
 * the loading flag true while they run.
 */
package app.proxy

import android.Manifest
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.SparseBooleanArray
import com.github.shadowsocks.Core.app
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.settings.ProxySettings
import com.snail.conf.model.ProxiedApp
import com.snail.main.model.IManager
import com.snail.utils.TBLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AppProxyManager : IManager {
    /**
     * Cached installed packages that request internet access.
     */
    private var cachedPackages: Map<String, PackageInfo>? = null
    private val packageManager = app.packageManager

    private var proxiedUids = SparseBooleanArray()
    private var proxiedApps = emptyList<ProxiedApp>()

    fun applyToProfile(profile: Profile) {
        profile.proxyHostName = ProxySettings.host()
        profile.proxyPassword = ProxySettings.password()
        profile.proxiedApps = ProxySettings.proxiedApps()
    }

    fun getProxiedApps() = proxiedApps

    /**
     * The result is cached on the first call, so later calls ignore their argument and never see
     * apps installed afterwards.
     */
    fun getInternetPackages(packageManager: PackageManager): Map<String, PackageInfo> = cachedPackages ?:
    packageManager.getInstalledPackages(
        PackageManager.GET_PERMISSIONS or PackageManager.MATCH_UNINSTALLED_PACKAGES).let { packages ->
        cachedPackages = packages.filter {
            when (it.packageName) {
                // This app itself and the android system package are left out.
                app.packageName, "android" -> false
                else -> when (it.requestedPermissions?.contains(Manifest.permission.INTERNET)) {
                    true -> {
                        true

                    }
                    else -> false
                }
            }
        }.associateBy { it.packageName }
        cachedPackages!!
    }

    private var loading = TBLiveData(false)

    fun getLoading() = loading

    fun setProxiedPackages(proxiedApps: String = ProxySettings.proxiedApps()) {
        proxiedUids.clear()
        val packageManager = app.packageManager
        val internetPackages = getInternetPackages(packageManager)
        // Each line is one package name, and names not found in the internet map are skipped.
        proxiedApps.lines().forEach { pkg ->
            internetPackages[pkg]?.apply {
                proxiedUids.put(this.applicationInfo.uid, true)
            }
        }
    }

    /**
     * Uids that were never put into the array read as false.
     */
    fun isProxied(app: ProxiedApp): Boolean = proxiedUids.get(app.uid)

    private fun rebuildProxiedApps() {
        this.proxiedApps = getInternetPackages(packageManager)
            .map { ProxiedApp(packageManager, it.value.applicationInfo, it.key) }
            .sortedWith(compareBy({ !isProxied(it) }, { it.name.toString() }))
    }

    override fun onLoad() {
        loading.postValue(true)
        GlobalScope.launch(Dispatchers.IO) {
            setProxiedPackages()
            rebuildProxiedApps()
            loading.postValue(false)
        }
    }

}
