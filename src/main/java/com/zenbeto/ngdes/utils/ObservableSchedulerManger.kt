/*
 * Bundles subscribeOn and observeOn into one transformer for compose: subscription happens on the
 * first scheduler, and downstream events arrive on the second.
 */
package com.zenbeto.ngdes.utils

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

class ObservableSchedulerManger<T>(
    private val subscriberScheduler: Scheduler,
    private val observeScheduler: Scheduler
) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(subscriberScheduler).observeOn(observeScheduler)
    }
}
