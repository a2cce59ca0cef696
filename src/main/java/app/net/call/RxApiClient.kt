/*
 * Generic base for an RxJava request client. init stores the Context, then builds and configures
 * an engine of type T. It must run before context or coreEngine is read, because both are notNull
 * delegates that throw until they are set. Each subscribe path waits one second, then either
 * unwraps the payload (subscribeData) or passes the whole result through (subscribeResult), and
 * throws ApiException when the result is not successful. The OnMain variants only add io
 * subscription and main-thread observation before they delegate.
 */
package app.net.call

import android.content.Context
import com.snail.net.http.callback.RxCallBack
import com.snail.net.http.entity.BaseHttpResult
import com.snail.net.http.entity.Empty
import com.snail.net.http.entity.HttpConfig
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

abstract class RxApiClient<T : Any> {
    var context by Delegates.notNull<Context>()
        private set
    protected var coreEngine by Delegates.notNull<T>()

    open fun init(context: Context, config: HttpConfig) {
        this.context = context
        // configure always receives the engine that was just created, and it runs after context is
        // set, so it may read context.
        coreEngine = createEngine(context, config)
        configure(coreEngine)

    }

    abstract fun createEngine(context: Context, config: HttpConfig): T
    abstract fun configure(engine: T)

    open fun <R> subscribeData(observer: Observable<BaseHttpResult<R>>, subscriber: RxCallBack<R>) {
        // delaySubscription holds off subscribing upstream for 1000 ms, so the request itself
        // starts one second late.
        observer.delaySubscription(1000L, TimeUnit.MILLISECONDS)
            .compose(dataTransformer())
            .subscribe(subscriber)
    }

    open fun <R> subscribeDataOnMain(observer: Observable<BaseHttpResult<R>>, subscriber: RxCallBack<R>) {
        subscribeData(
            observer.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), subscriber
        )
    }

    open fun <R> subscribeResultOnMain(
        observer: Observable<BaseHttpResult<R>>,
        subscriber: RxCallBack<BaseHttpResult<R>>
    ) {
        subscribeResult(
            observer.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), subscriber
        )
    }

    open fun <R> subscribeResult(
        observer: Observable<BaseHttpResult<R>>,
        subscriber: RxCallBack<BaseHttpResult<R>>
    ) {
        observer.delaySubscription(1000L, TimeUnit.MILLISECONDS)
            .compose(resultTransformer())
            .subscribe(subscriber)
    }

    private fun <R> dataTransformer(): ObservableTransformer<BaseHttpResult<R>, R> {
        return ObservableTransformer {
            it.map(Function { response -> unwrapData(response) })
        }
    }

    private fun <R> resultTransformer(): ObservableTransformer<BaseHttpResult<R>, BaseHttpResult<R>> {
        return ObservableTransformer {
            it.map(Function { response -> checkResponse(response) })

        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <R> unwrapData(response: BaseHttpResult<R>): R {
        if (!response.isSuccess) {
            throw ApiException(response.errorCode, response.msg, context)
        }
        // A successful result with null data yields a new Empty in its place, cast unchecked to R.
        // If constructing Empty throws, null is returned instead.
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
