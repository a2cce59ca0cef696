/*
 * OkHttp interceptor that stores the server Date header and passes each response to DomainManager.
 * Except on skipped paths, it replaces the body with a decoded one. Decoding optionally gunzips,
 * then Base64-decodes and XORs the bytes with a key from the response's salt header. Any failure
 * yields an empty body. Content-Encoding is removed because the new body holds decoded bytes.
 */
package app.net.interceptor

import android.util.Base64
import android.util.Log
import app.ads.DomainManager
import app.util2.GzipUtils
import app.util2.XorUtil
import com.snail.main.model.CoreServerManager
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 网络请求数据解密
 */
class ResponseInterceptor : Interceptor {
    /**
     * Compared exactly with the encoded path, including the trailing slash; matching responses are
     * returned unchanged.
     */
    private val skipPaths: Set<String> = setOf("/api/v1/feedback-req/", "/api/ccc/file/")

    private fun decodeBody(
        salt: String?,
        responseBody: ResponseBody?,
        gzip: Boolean,
        request: String,
    ): ByteArray {
        // A null salt alone still fails: salt!! throws inside the try, which also yields an empty
        // array.
        if (salt == null && responseBody == null) return ByteArray(0)
        return try {
            val data: ByteArray? = if (gzip) {
                Base64.decode(GzipUtils.gunzip(responseBody!!.bytes()), Base64.DEFAULT)
            } else {
                responseBody?.bytes()?.let { Base64.decode(it, Base64.DEFAULT) }
            }
            data?.let {
                // The key is the salt without its first seven characters, as UTF-8 bytes; shorter
                // salts throw here and give an empty body.
                val key = salt!!.substring(7).toByteArray()
                XorUtil.xor(key, it)
            }
        } catch (_: Exception) {
            null
        } ?: ByteArray(0)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val orgRequest = chain.request()
        val header = StringBuilder("head :")
        orgRequest.headers.names().forEach {
            header.append(it).append(">>>>>>").append(orgRequest.header(it)).append("\n")
        }
        val response = chain.proceed(orgRequest)
        val header1 = response.header("date")
        if (header1 != null) {
            var systemDate: Date
            try {
                // HTTP date format in GMT with US locale so day and month names parse; on failure
                // the current device time is stored instead.
                val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                format.timeZone = TimeZone.getTimeZone("GMT")
                systemDate = format.parse(header1)!!
            } catch (e: Exception) {
                systemDate = Date()
                Log.e("NetworkInterceptor", "Date error $e")
            }
            // 记录响应头中的 Date
            CoreServerManager.systemDate = systemDate
            Log.e("NetworkInterceptor", "Date update $systemDate")
        }
        Log.e("NetworkInterceptor", "response:$this,${response.headers.names()}")
        // Built from the scheme and host only, so any port and path are dropped.
        val mHost = orgRequest.url.scheme + "://" + orgRequest.url.host + "/"
        val httpUrl = orgRequest.url
        DomainManager.handleDomainResponse(mHost, response)
        //不需要数据解密的API返回
        if (skipPaths.contains(httpUrl.encodedPath)) {
            return response
        }
        val isGzip = "gzip" == response.header("Content-Encoding")
        return response.newBuilder().apply newBuilder@{
            response.headers.newBuilder().apply {
                removeAll("Content-Encoding")
                this@newBuilder.headers(build())
            }
            // This reads the original body; its content type is still taken afterwards and reused
            // for the replacement.
            val body = this@ResponseInterceptor.decodeBody(
                response.header("salt"),
                response.body,
                isGzip,
                orgRequest.url.toString()
            )
            this@newBuilder.body(
                ResponseBody.create(
                    response.body?.contentType(),
                    body
                )
            )
        }.build()
    }
}
