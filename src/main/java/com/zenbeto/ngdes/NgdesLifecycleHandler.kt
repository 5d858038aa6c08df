/*
 * Counts activity lifecycle transitions in shared companion counters to detect when the app goes
 * to the background. When stopped catches up with started, needVerifyGesture becomes -1. If
 * isHotFixDone is set at that moment, a process exit is also scheduled for 60 seconds later, and
 * resuming any activity cancels it. Each created activity gets the stored language applied.
 */
package com.zenbeto.ngdes

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler

import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.setPreferenceLanguage

import kotlin.system.exitProcess

class NgdesLifecycleHandler : Application.ActivityLifecycleCallbacks {

    /**
     * 初始化堆栈计数
     */
    companion object {
        /**
         * The counters only increase and are never reset, so background state comes from comparing
         * stopped with started, not from absolute values.
         */
        var resumed = 0
        var paused = 0
        var started = 0
        var stopped = 0
    }

    /**
     * Created lazily on first use from a lifecycle callback, so it binds to that thread's looper.
     */
    private val fixHandler by lazy { Handler() }
    /**
     * Clears isHotFixDone, then ends the process with status 0.
     */
    private val fixRunnable = Runnable {
        GlobalValue.isHotFixDone = false
        exitProcess(0)
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        activity?.let { setPreferenceLanguage(it) }
    }

    override fun onActivityStarted(activity: Activity?) {
        started++
    }

    override fun onActivityResumed(activity: Activity?) {
        resumed++
        if (GlobalValue.isHotFixDone) fixHandler.removeCallbacks(fixRunnable)
    }

    override fun onActivityPaused(activity: Activity?) {
        paused++
    }

    override fun onActivityStopped(activity: Activity?) {
        stopped++
        when {
            // For example, started 3 and stopped 3 means no activity is visible. A stop while
            // others remain started turns a leftover -1 into 0.
            stopped >= started -> {
                // 应用处於后台
                Preferences.needVerifyGesture = -1
                if (GlobalValue.isHotFixDone) fixHandler.postDelayed(fixRunnable, 60_000L)
            }
            Preferences.needVerifyGesture == -1 -> Preferences.needVerifyGesture = 0
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) { }

    override fun onActivityDestroyed(activity: Activity?) { }

}
