/*
 * Declares the server's v1 API as Retrofit endpoints, each returning an RxJava Observable whose
 * payload is wrapped in BaseHttpResult. Retrofit builds the implementation from these annotations,
 * and ServerRepository fills in the parameters and subscribes. No path starts with a slash, so
 * Retrofit resolves each one against the base URL's path rather than the host root.
 */
package api.service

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
import com.snail.net.http.entity.BaseHttpResult
import com.snail.net.http.entity.Empty

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The caller fills the {smart} and {choice} path segments, so one declaration can serve several
 * endpoints. A null ip passed to getIpInfo drops the ip query parameter, because Retrofit leaves
 * out null query values.
 */
interface ApiService {

    /**
     * 获取sda广告配置
     */
    @GET("api/v1/sda/")
    fun getAdConfigs(@Query("p") packageName: String, @Query("v") versionCode: String, @Query("c") countryCode: String): Observable<BaseHttpResult<ADConfigs>>

    /**
     * 发送hb数据
     */
    @POST("api/v1/server-hb/")
    fun sendHeartbeat(@Body req: HeartBeatReq): Observable<BaseHttpResult<Empty>>

    /**
     * Takes no parameters, so every call requests the same URL with no query string.
     */
    @GET("api/v1/op/")
    fun getOps(): Observable<BaseHttpResult<Ops>>

    /**
     * 获取通知
     */
    @GET("api/v1/notice/")
    fun getNotices(@Query("p") packageName: String, @Query("le") logoutEventLevel: Int, @Query("lang") lang: String): Observable<BaseHttpResult<List<NoticeItem>>>

    /**
     * 获取服务器列表
     */
    @GET("api/v1/server-data/")
    fun getServerList(@Query("lang") lang: String): Observable<BaseHttpResult<List<Group>>>

    /**
     * 获取推荐列表
     */
    @POST("api/v1/{smart}/")
    fun getSmartConnections(
            @Path("smart") smart: String,
            @Body smartConn: SmartConn,
            @Query("lang") lang: String): Observable<BaseHttpResult<List<UsrConn>>>

    /**
     * 选择服务器连接
     */
    @POST("api/v1/{choice}/")
    fun connectChoice(
            @Path("choice") choice: String,
            @Body connReq: ConnReq): Observable<BaseHttpResult<UsrConn>>

    /**
     * 获取版本更新信息
     */
    @GET("api/v1/version/")
    fun getVersion(@Query("lang") lang: String): Observable<BaseHttpResult<VersionChecker>>

    /**
     * 获取ip信息
     */
    @GET("api/v1/ip-info/")
    fun getIpInfo(@Query("ip") ip: String?): Observable<BaseHttpResult<IPChecker>>
}
