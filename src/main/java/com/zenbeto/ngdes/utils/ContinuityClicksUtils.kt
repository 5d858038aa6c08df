package com.zenbeto.ngdes.utils

import android.os.SystemClock

object ContinuityClicksUtils {
    private const val INTERVAL = 500L

    private var lastClickTime = 0L

    /**
     * True when this call comes within 500 ms of the previous one, as the second of two quick
     * clicks does.
     */
    @Synchronized
    fun isContinuityClicks(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val continuity = now - lastClickTime < INTERVAL
        lastClickTime = now
        return continuity
    }
}
