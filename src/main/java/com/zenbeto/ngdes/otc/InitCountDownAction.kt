/*
 * Runs one tick of an order countdown held in a shared LongRef. It lowers the count by one, then
 * either redraws the tip or, once the count is below zero, stops ticking and reloads the order.
 */
package com.zenbeto.ngdes.otc

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.FiatOrderDetailBean
import com.zenbeto.ngdes.utils.ObservableSchedulerManger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class InitCountDownAction(
    val activity: FiatOrderRecordDetailActivity,
    val bean: FiatOrderDetailBean,
    val time: Ref.LongRef
) : () -> Unit {

    override fun invoke() {
        // The decrement comes before the check, so a value of 1 shows a final tip with 0, and the
        // next call goes below zero.
        time.element = time.element - 1
        if (time.element >= 0) {
            activity.progressDismis()
            activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            activity.showCountDownTips(bean, time.element)
        } else {
            activity.progressShow()
            // Waits two seconds, then refetches the detail only if the activity is neither
            // finishing nor destroyed.
            Observable.timer(2, TimeUnit.SECONDS)
                .compose(
                    ObservableSchedulerManger(
                        Schedulers.io(),
                        AndroidSchedulers.mainThread()
                    )
                )
                .subscribeBy(onComplete = {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.getOrderDetail()
                    }
                })
            // Disposed after subscribing, so the ticks stop while the delayed reload still runs.
            activity.countDownDisposable?.dispose()
        }
    }
}
