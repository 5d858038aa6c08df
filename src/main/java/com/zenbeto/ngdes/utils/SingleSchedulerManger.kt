/*
 * A reusable Single transformer, applied through compose(), that subscribes upstream on one
 * scheduler and delivers the unchanged value on another.
 */
package com.zenbeto.ngdes.utils

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

class SingleSchedulerManger <T : Any>(
        private val subscriberScheduler: Scheduler,
        private val observeScheduler: Scheduler
) : SingleTransformer<T, T> {
    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.subscribeOn(subscriberScheduler)
                .observeOn(observeScheduler)
    }
}
