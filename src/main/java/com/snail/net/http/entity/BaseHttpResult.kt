/*
 * Holds a server reply parsed by Gson (data, numeric code, message) and turns the code into an
 * ApiStatus. Only code 0 counts as success for isSuccess. Reading errorCode for code 20070 also
 * posts a server-limit event on LiveDataEventBus.
 */
package com.snail.net.http.entity

import com.app.ads.LiveDataEventBus
import app.net.call.ApiStatus
import com.google.gson.annotations.SerializedName
import com.snail.main.TBMainEvent

data class BaseHttpResult<T>(
    @SerializedName("data")
    var data: T?,
    @SerializedName("code")
    var code: Int = -1,
    @SerializedName("message")
    var msg: String?
) {

    //= 0 才表示完全顺利
    var isSuccess: Boolean = false
        get() = code == 0

    /**
     * Unlisted codes fall through to SUCCESS, so the two can disagree: code 50000 gives isSuccess
     * false but errorCode SUCCESS.
     */
    val errorCode: ApiStatus
        get() = when (code) {
            -1 -> ApiStatus.PARSE_ERROR
            0 -> ApiStatus.SUCCESS
            20001 -> ApiStatus.ERROR_PARAM
            20004 -> ApiStatus.FORCE_UPDATE
            20008 -> ApiStatus.USER_EXPIRES
            20009, 20018 -> ApiStatus.ERROR_PWD

            20010 -> ApiStatus.EMAIL_NOR_EXIST
            20011 -> ApiStatus.EMAIL_HAS_BIND
            20013 -> ApiStatus.TOKEN_INVALID
            20020 -> ApiStatus.READY_BIND_EMAIL
            20022 -> ApiStatus.LIMIT_DEVICE
            20026 -> ApiStatus.INVALIED_EMAIL

            //连接相关
            20029 -> ApiStatus.DEVICE_OFFLINE
            20040 -> ApiStatus.NO_SERVER
            20030 -> ApiStatus.MAX_CONN

            // This branch has a side effect: every read of errorCode posts the event again.
            20070 -> {
                LiveDataEventBus.post(TBMainEvent.EVENT_USER_SERVER_LIMIT, Any())

                ApiStatus.SERVER_LIMIT
            }

            else -> ApiStatus.SUCCESS
        }
}
