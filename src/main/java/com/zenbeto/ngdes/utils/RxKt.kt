package com.zenbeto.ngdes.utils

import com.zenbeto.ngdes.defaultErrorAction
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The subscribeBy of rxkotlin, for streams already bound to a lifecycle by AutoDispose.
 */
fun <T> SingleSubscribeProxy<T>.subscribeBy(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit): Disposable =
    subscribe({ onSuccess(it) }, { onError(it) })

fun <T> ObservableSubscribeProxy<T>.subscribeBy(onError: (Throwable) -> Unit, onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, { onError(it) })

/**
 * Calls block on the main thread after initialDelay seconds and then every period seconds, until
 * the returned Disposable is disposed.
 */
fun interval(initialDelay: Long, period: Long, block: () -> Unit): Disposable =
    Observable.interval(initialDelay, period, TimeUnit.SECONDS)
        .compose(ObservableSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
        .subscribeBy(onError = defaultErrorAction, onNext = { block() })
