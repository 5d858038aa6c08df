package com.zenbeto.ngdes.utils

import android.app.Activity
import android.os.Build
import android.view.View

object StatusBarUtils {
    /**
     * dark true gives dark status bar icons for a light background, false light ones. Before API 23
     * (M) the icons cannot change and nothing happens.
     */
    fun setLightStatusBar(activity: Activity, dark: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}

/**
 * True on Xiaomi devices, which run MIUI.
 */
fun isMIUI() = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
