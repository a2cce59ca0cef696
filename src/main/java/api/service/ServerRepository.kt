/*
 * Wraps each ApiService endpoint in a call that adds the package name, app version, language or
 * country and request bodies. It then hands the Observable and the caller's callback to the engine
 * from BaseApi. Each method returns at once, and results arrive only through the callback. Only
 * checkVersion uses subscribeResultOnMain, so its callback gets the whole BaseHttpResult. The
 * others take the unwrapped payload type.
 */
package api.service

import com.github.shadowsocks.Core
import com.snail.main.model.ADConfigs
import com.snail.main.model.ConnReq
import com.snail.main.model.Group
import com.snail.main.model.HeartBeatReq
import com.snail.main.model.IPChecker
import com.snail.main.model.NoticeItem
import com.snail.main.model.Ops
import com.snail.main.model.SmartConn
import com.snail.main.model.UsrConn
import com.snail.main.model.VersionChecker
import com.snail.net.http.callback.HandleErrorCallBack
import com.snail.net.http.entity.BaseHttpResult
import com.snail.net.http.entity.Empty

import app.event.EventTracker
import app.net.base.BaseApi
import app.util2.LocaleUtil

import java.util.Locale

object ServerRepository : BaseApi<ApiService>(ApiService::class.java) {

    fun checkVersion(callBack: HandleErrorCallBack<BaseHttpResult<VersionChecker>>) {
        engine.subscribeResultOnMain(api.getVersion(LocaleUtil.getLanguage()), callBack)
    }

    fun loadAdConfigs(callBack: HandleErrorCallBack<ADConfigs>) {
        // The event is recorded before the request is built, so it counts every attempt whatever
        // the outcome.
        EventTracker.trackEvent("adminads_total")
        engine.subscribeDataOnMain(api.getAdConfigs(Core.app.packageName, Core.appVersionName, Locale.getDefault().country), callBack)
    }

    fun loadIpInfo(ip: String?, callBack: HandleErrorCallBack<IPChecker>) {
        engine.subscribeDataOnMain(api.getIpInfo(ip), callBack)
    }

    fun loadNotices(callBack: HandleErrorCallBack<List<NoticeItem>>) {
        engine.subscribeDataOnMain(api.getNotices(Core.packageInfo.packageName, -1, LocaleUtil.getLanguage()), callBack)
    }

    fun loadOps(callBack: HandleErrorCallBack<Ops>) {
        engine.subscribeDataOnMain(api.getOps(), callBack)
    }

    fun loadServerGroups(callBack: HandleErrorCallBack<List<Group>>) {
        engine.subscribeDataOnMain(api.getServerList(LocaleUtil.getLanguage()), callBack)
    }

    fun sendHeartbeat(device: String, callBack: HandleErrorCallBack<Empty>) {
        engine.subscribeDataOnMain(api.sendHeartbeat(HeartBeatReq(device)), callBack)
    }

    fun loadSmartConnections(
            id: String? = null,
            lang: String?,
            isFreeProxy: Boolean = true,
            callBack: HandleErrorCallBack<List<UsrConn>>) {
        // The path segment is smart-free-s when isFreeProxy is true, which is the default, and
        // smart-s otherwise. The lang argument goes into the SmartConn body, while the query lang
        // always comes from LocaleUtil.
        engine.subscribeDataOnMain(api.getSmartConnections(
                if (isFreeProxy) "smart-free-s" else "smart-s",
                SmartConn(id, "", lang),
                LocaleUtil.getLanguage()), callBack)
    }

    fun connectChoice(
            n_id: String,
            group: String? = null,
            subGroup: String? = null,
            extra: String?,
            isFreeProxy: Boolean = false,
            callBack: HandleErrorCallBack<UsrConn>) {
        // Here isFreeProxy defaults to false, unlike loadSmartConnections, so
        // server-connect-choice is used unless the caller passes true.
        engine.subscribeDataOnMain(api.connectChoice(
                if (isFreeProxy) "choice-free-s" else "server-connect-choice",
                ConnReq(n_id, group, subGroup, extra)),
                callBack)
    }
}
