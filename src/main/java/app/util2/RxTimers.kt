package app.util2

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 封装一些通用逻辑来实现功能
 */
object RxTimers {

    /**
     * 延迟执行，一次
     */
    fun delayOnce(time: Long) = Flowable.just(2)
        .delay(time, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.computation())

    /**
     * 基于间隔秒的定时器逻辑
     * @param sec 循环次数 秒为单位 如果为5 则循环5次
     */
    fun intervalTicks(sec: Long) = Flowable.interval(0, 1, TimeUnit.SECONDS)
        .take(sec)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
