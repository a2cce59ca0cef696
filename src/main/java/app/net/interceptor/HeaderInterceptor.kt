/*
 * OkHttp interceptor that copies each outgoing request, adds app, package, locale, device and OS
 * headers, and proceeds with the copy.
 */
package app.net.interceptor

import app.util2.AppPrefs
import app.util2.DeviceUtils
import com.github.shadowsocks.Core
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

/**
 * 添加请求头信息
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val deviceName = DeviceUtils.getDeviceName()
        val modelName = DeviceUtils.getModelName()
        val builder = chain.request().newBuilder()
        builder.apply {
            // addHeader appends, so a same-named header already on the request stays alongside the
            // new one.
            addHeader("version", Core.appVersionName)
            addHeader("package", Core.packageInfo.packageName)
            addHeader("country", Locale.getDefault().country)
            addHeader("device", DeviceUtils.getUniqueId())
            //增加设备名称
            addHeader(
                "dn", if (DeviceUtils.isPrintable(deviceName)) {
                    deviceName
                } else if (DeviceUtils.isPrintable(modelName)) {
                    modelName
                } else {
                    ""
                }
            )
            //操作系统版本号
            addHeader("dosv", android.os.Build.VERSION.RELEASE)
            addHeader("salt", Core.publicRequestKey)
            // Authorization is sent only when a login key is stored, as a Bearer token.
            if (AppPrefs.loginKey.isNotEmpty()) {
                addHeader("Authorization", "Bearer " + AppPrefs.loginKey)
            }
            addHeader("P", Core.app.packageName)
        }
        return chain.proceed(builder.build())
    }

}
