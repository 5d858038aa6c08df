/*
 * Counts back presses and allows quitting from the second press on. A ticker starts on the first
 * press and resets the count once it has fired three times.
 */
package com.zenbeto.ngdes.utils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 连按两次退出判断类
 */
class DoubleQuitter {

    private val disposables = CompositeDisposable()

    //监听
    private var disposable: Disposable? = null

    //按键次数
    private var count = 0

    //监听秒数
    private var times = 0

    /**
     * 开启时间监听,计数并判断是否可退出
     */
    fun canQuit(): Boolean {
        count += 1
        startCount()
        return count >= 2
    }

    fun clear() {
        disposables.clear()
    }

    /**
     *  开启时间监听
     */
    private fun startCount() {
        if (disposable == null) {
            // Only one ticker runs at a time; further presses while it runs just raise count.
            disposable = interval(0, 1) {
                times += 1
                if (times > 2) {
                    count = 0
                    times = 0
                    disposable?.dispose()
                    disposable = null
                }
            }
            disposables.add(disposable!!)
        }
    }
}
