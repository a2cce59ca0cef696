/*
 * Error-handling RxCallBack: parseError maps a failed request's exception to an ApiStatus and, for
 * most network failures, shows a connection-failed toast. Unknown hosts and timeouts also call
 * DomainManager.updateDomain before returning. The showErrorToast constructor flag controls only
 * the toast from showConnFailedToast.
 */
package com.snail.net.http.callback

import android.util.Log

import com.github.shadowsocks.Core

import app.core.R
import app.ads.DomainManager
import app.net.call.ApiException
import app.net.call.ApiStatus
import app.util2.DebugMenu
import app.util2.UiHelper
import com.logger.core.AppLogger

import retrofit2.HttpException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 默认处理异常
 */
open class HandleErrorCallBack<T>(success:(T)->Unit,failed:(ApiStatus,String?) -> Unit, showErrorToast:Boolean = true) : RxCallBack<T>(success,failed) {

    /**
     * The init block replaces this with the constructor argument, so the default true never
     * remains.
     */
    private var showErrorToast = true;

    init {
        this.showErrorToast = showErrorToast
    }

    public override fun parseError(e: Throwable): ApiStatus {

        Log.e("HandleErrorCallBack", "error>>>>>>>>>>>>>${e}")

        // HttpExceptions are skipped here because the HttpException branch below logs them
        // together with request details.
        if (e !is HttpException) {
            AppLogger.error(e, "HandleErrorCallBack >>>>> ${e.message}")
        }
        e.printStackTrace();
        return when (e) {
            // 访问异常
            is ConnectException -> {
                showConnFailedToast()
                ApiStatus.CONNECT_ERROR
            }
            is UnknownHostException -> {
                DomainManager.updateDomain()
                showConnFailedToast()
                ApiStatus.DNS_ERROR
            }
            // HTTP 异常
            is HttpException -> {
                AppLogger.error(
                    e,
                    "HandleErrorCallBack >>>>> ${e.message.toString()} \n request:${e.response()?.raw()?.request?.url}\n${e.response()?.errorBody()}"
                )
                when (e.code()) {
                    // A 401 maps to NO_AUTHORIZATION with no toast; every other HTTP code is
                    // reported as CONNECT_ERROR.
                    401 -> {
                        ApiStatus.NO_AUTHORIZATION
                    }
                    else -> {
                        showConnFailedToast()
                        ApiStatus.CONNECT_ERROR
                    }
                }
            }
            // 超时异常
            is SocketTimeoutException, is java.io.InterruptedIOException -> {
                showConnFailedToast()
                DebugMenu.showToast("Test :超时执行域名切换")
                DomainManager.updateDomain()
                ApiStatus.OVER_TIME
            }

            is ApiException -> {
                // An ApiException already carries its status, which is returned as it is, with no
                // toast and no domain change.
                e.code
            }
            else -> {
                // Any other throwable, including one thrown by the success callback and passed on
                // through onNext, becomes OTHER_ERROR.
                showConnFailedToast()
                ApiStatus.OTHER_ERROR
            }

        }
    }

    private fun showConnFailedToast() {
        if (showErrorToast) {
            UiHelper.showShortToast(Core.app.getString(R.string.public_conn_failed))
        }
    }
}
