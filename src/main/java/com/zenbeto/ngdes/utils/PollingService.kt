/*
 * Runs every registered Task every five seconds while the list is non-empty. execute adds a task
 * and starts the interval when the first one arrives, and terminate removes one and stops once
 * none remain. terminateAll clears the list and stops no matter what. Ticks are observed on the
 * Android main thread, where each task's execute runs.
 */
package com.zenbeto.ngdes.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import timber.log.Timber

class PollingService {

    private var disposable: Disposable? = null

    private var isExecuting = false

    private var tasks: ArrayList<Task> = arrayListOf()

    @Synchronized
    private fun start() {
        isExecuting = true

        // An initial delay of 0 runs the tasks at once and then every PERIOD_MAX seconds; errors
        // are only logged.
        disposable =
            Observable.interval(0L, PERIOD_MAX, TimeUnit.SECONDS).compose(
                ObservableSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread())
            ).subscribeBy(onError = { Timber.e(it) }) { tasks.map { task -> task.execute() } }
    }

    @Synchronized
    private fun stop() {
        if (disposable != null && disposable?.isDisposed != true) {
            disposable?.dispose()
        }
        isExecuting = false
    }

    private fun size(): Int {
        return tasks.size
    }

    @Synchronized
    fun execute(task: Task) {
        if (!tasks.contains(task)) {
            tasks.add(task)
        }
        // The interval starts only when this call leaves exactly one task and nothing is running.
        // Adding a second task while polling keeps the existing subscription.
        if (size() == 1 && !isExecuting) {
            start()
        }
    }

    @Synchronized
    fun terminate(task: Task) {
        tasks.remove(task)
        if (size() == 0 && isExecuting) {
            stop()
        }
    }

    @Synchronized
    fun terminateAll() {
        tasks.clear()
        stop()
    }

    companion object {

        private const val PERIOD_MAX = 5L
    }
}
