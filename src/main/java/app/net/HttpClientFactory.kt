/*
 * Builds the Retrofit engine and its OkHttp clients. createEngine takes the base URL from
 * HttpConfig and the client from buildClient, then adds Gson converters and an RxJava2 call
 * adapter. Both clients bypass proxies and add toBackend last, so any redirect to the
 * snail.backend base runs after the other application interceptors.
 */
package app.net

import android.content.Context
import app.net.convert.GsonConverterFactory
import app.net.call.RxApiClient
import app.net.interceptor.HeaderInterceptor
import app.net.interceptor.ResponseInterceptor
import com.snail.net.http.entity.HttpConfig
import java.net.Proxy
import java.util.concurrent.TimeUnit
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Default network engine.
 */
object HttpClientFactory : RxApiClient<Retrofit>() {

    /**
     * Built on first access and then reused, so the snail.backend value at that moment stays fixed
     * for this client.
     */
    val lazyClient: OkHttpClient by lazy { buildDefaultClient() }

    override fun createEngine(context: Context, config: HttpConfig): Retrofit {
        val builder = Retrofit.Builder()
                .baseUrl(config.BASE_URL)
                .client(buildClient(config))
                .addConverterFactory(GsonConverterFactory.createDefault())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())

        // Add rx support
        builder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())

        // Create retrofit
        return builder.build()
    }

    fun <T> createService(apiClass: Class<T>): T {
        return coreEngine.create(apiClass)
    }

    override fun configure(engine: Retrofit) {
    }

    /**
     * Each timeout is 10 * 1000 = 10,000 ms. No header or response interceptors are added here.
     */
    fun buildDefaultClient(): OkHttpClient {
        return OkHttpClient().newBuilder()
                .proxySelector(NoProxySelector())
                .proxy(Proxy.NO_PROXY)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .callTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .toBackend()
                .build()
    }

    fun buildClient(config: HttpConfig): OkHttpClient {
        // RetrofitUrlManager.with attaches its own interceptor to the builder, ahead of every
        // interceptor added below.
        val builder = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
        val bizInterceptors = config.bizInterceptors
        if (bizInterceptors != null) {
            for (interceptor in bizInterceptors) {
                builder.addInterceptor(interceptor)
            }
        }
        // ResponseInterceptor is a network interceptor, so it sees requests after toBackend has
        // rewritten them. The bizInterceptors and HeaderInterceptor run earlier and see the
        // original URL.
        builder.addNetworkInterceptor(ResponseInterceptor())
                .proxySelector(DirectProxySelector())
                .addInterceptor(HeaderInterceptor())
                .readTimeout(config.READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(config.WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(config.WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                .callTimeout(config.WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                .toBackend()
        return builder.build()
    }

    /**
     * With the JVM system property snail.backend set to a base URL (e.g. http://127.0.0.1:PORT/),
     * every request goes to that base's scheme, host and port, keeping its path and query, and
     * carries its original host in the Host header. Unset, the client is left as it is.
     */
    private fun OkHttpClient.Builder.toBackend(): OkHttpClient.Builder {
        // toHttpUrlOrNull gives null for anything that is not an http or https URL, and that also
        // leaves the builder unchanged.
        val backend = System.getProperty("snail.backend")?.toHttpUrlOrNull() ?: return this
        return addInterceptor { chain ->
            val request = chain.request()
            // backend.port is the explicit port or the scheme's default, so an http backend given
            // with no port receives requests on port 80.
            chain.proceed(request.newBuilder()
                    .url(request.url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port).build())
                    .header("Host", request.url.host)
                    .build())
        }
    }
}
