package app.net.call

import android.content.Context
import com.snail.net.http.callback.RxCallBack
import com.snail.net.http.entity.BaseHttpResult
import com.snail.net.http.entity.Empty
import com.snail.net.http.entity.HttpConfig
import f.a.f_2
import f.a.h_2
import f.a.p.b.c_2
import f.a.s.d_2
import f.a.w.i_2
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

abstract class RxApiClient<T : Any> {
    var context by Delegates.notNull<Context>()
        private set
    protected var coreEngine by Delegates.notNull<T>()

    open fun init(context: Context, config: HttpConfig) {
        this.context = context
        coreEngine = createEngine(context, config)
        configure(coreEngine)

    }

    abstract fun createEngine(context: Context, config: HttpConfig): T
    abstract fun configure(engine: T)

    open fun <R> subscribeData(observer: f_2<BaseHttpResult<R>>, subscriber: RxCallBack<R?>) {
        observer.d(1000L, TimeUnit.MILLISECONDS)
            .c(dataTransformer())
            .a(subscriber)
    }

    open fun <R> subscribeDataOnMain(observer: f_2<BaseHttpResult<R>>, subscriber: RxCallBack<R?>) {
        subscribeData(
            observer.u(i_2.b())
                .m(c_2.a()), subscriber
        )
    }

    open fun <R> subscribeResultOnMain(
        observer: f_2<BaseHttpResult<R>>,
        subscriber: RxCallBack<BaseHttpResult<R>>
    ) {
        subscribeResult(
            observer.u(i_2.b())
                .m(c_2.a()), subscriber
        )
    }

    open fun <R> subscribeResult(
        observer: f_2<BaseHttpResult<R>>,
        subscriber: RxCallBack<BaseHttpResult<R>>
    ) {
        observer.d(1000L, TimeUnit.MILLISECONDS)
            .c(resultTransformer())
            .a(subscriber)
    }

    private fun <R> dataTransformer(): h_2<BaseHttpResult<R>, R> {
        return h_2 {
            it.l(d_2 { response -> unwrapData(response) })
        }
    }

    private fun <R> resultTransformer(): h_2<BaseHttpResult<R>, BaseHttpResult<R>> {
        return h_2 {
            it.l(d_2 { response -> checkResponse(response) })

        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <R> unwrapData(response: BaseHttpResult<R>): R {
        if (!response.isSuccess) {
            throw ApiException(response.errorCode, response.msg, context)
        }
        return (if (response.data == null) {
            try {
                Empty()
            } catch (e: Exception) {
                null
            }
        } else {
            response.data
        }) as R
    }

    private fun <R> checkResponse(response: BaseHttpResult<R>): BaseHttpResult<R> {
        if (!response.isSuccess) {
            throw ApiException(response.errorCode, response.msg, context)
        }
        return response
    }

}
