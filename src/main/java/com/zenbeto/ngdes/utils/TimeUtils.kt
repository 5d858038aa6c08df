/*
 * Provides a guard against repeated calls that shares the mutable oldTime across all callers, and
 * a date-string reformatter that returns its input unchanged when parsing or formatting fails.
 */
package com.zenbeto.ngdes.utils

import java.text.SimpleDateFormat

val repeatTime = 2000


var oldTime: Long = 0

// 判断两次调用的间隔，如果小于 repeatTime 毫秒，说明过快
val isRepeatCall: Boolean
    get() {
        val currentTime = System.currentTimeMillis()
        var isFastClick = false
        if (currentTime - oldTime < repeatTime) {
            isFastClick = true
        }
        // Updated even on a fast call, so rapid calls keep restarting the 2000 ms window.
        oldTime = currentTime
        return isFastClick
    }


fun formatTimeStr2Str(fmtFromType: String, fmtToType: String, strTime: String): String {

    return try {
        val createTimeStr = SimpleDateFormat(fmtFromType)
        val oldTime = createTimeStr.parse(strTime)
        val oldDate = SimpleDateFormat(fmtToType)
        oldDate.format(oldTime)
    } catch (e: Exception) {
        strTime
    }

}
