/*
 * Drives a one-second countdown on a TextView. A start call replaces any running timer. Each tick
 * shows a formatted remaining count and keeps the view disabled. On completion it restores a label
 * and re-enables the view. The subscription and target view are kept in fields so countdownStop
 * can cancel early and restore the view. The second start overload also switches text colours
 * between the counting and reset states.
 */
package com.zenbeto.ngdes.utils

import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.defaultErrorAction
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class Countdown {

    private var disposable: Disposable? = null
    private var textView: TextView? = null
    private var duration: Long = 60
    /**
     * Remaining count shown in the tip; reset to duration on each start and decremented once per
     * tick after being formatted.
     */
    internal var time: Long = 60

    fun countdownStop() {
        // Acts only when a timer exists and is not yet disposed; the label restored here is
        // R.string.refetch, not the completion label.
        disposable?.apply {
            if (!isDisposed) {
                disposable?.dispose()
                disposable = null
                textView?.apply {
                    text = this.resources.getString(R.string.refetch)
                    isEnabled = true
                }
            }
        }
    }

    fun countdownStart(textView: TextView, duration: Long, tipsId: Int) {
        this.textView = textView
        this.duration = duration
        time = this.duration

        // Disposing the previous timer first stops two streams from decrementing the shared time
        // field together.
        disposable?.dispose()
        // Emits duration + 2 ticks one second apart, the first at once; with duration 60 the first
        // tick shows 60 and completion comes about 61 seconds later.
        disposable = Observable.intervalRange(0, duration + 2, 0, 1, TimeUnit.SECONDS)
            .compose(ObservableSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
            .subscribeBy(
                onNext = {
                    textView.text = textView.resources.getString(tipsId, time--)
                    textView.isEnabled = false
                }, onError = defaultErrorAction,
                onComplete = {
                    textView.text = textView.resources.getString(R.string.label_retransmission)
                    textView.isEnabled = true
                })
    }

    fun countdownStart(textView: TextView, duration: Long, tipsId: Int, resetId: Int, tipsColor: Int, resetIdColor: Int) {
        this.textView = textView
        this.duration = duration
        // The tip colour is applied before counting; resetIdColor replaces it only in onComplete.
        textView.setTextColor(textView.resources.getColor(tipsColor))
        time = this.duration

        disposable?.dispose()
        disposable = Observable.intervalRange(0, time + 2, 0, 1, TimeUnit.SECONDS)
            .compose(ObservableSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
            .subscribeBy(
                onNext = {
                    textView.text = textView.resources.getString(tipsId, time--)
                    textView.isEnabled = false
                }, onError = defaultErrorAction,
                onComplete = {
                    textView.text = textView.resources.getString(resetId)
                    textView.setTextColor(textView.resources.getColor(resetIdColor))
                    textView.isEnabled = true
                })
    }
}
