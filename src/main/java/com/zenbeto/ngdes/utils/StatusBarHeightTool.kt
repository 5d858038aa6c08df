package com.zenbeto.ngdes.utils

import android.content.Context
import com.zenbeto.ngdes.GlobalValue

/**
 * Measuring is the whole job: building one stores the status bar height, in pixels, in
 * GlobalValue.statusBarHeight. A system without the dimension leaves it unchanged.
 */
class StatusBarHeightTool(context: Context) {
    init {
        val resources = context.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) GlobalValue.statusBarHeight = resources.getDimensionPixelSize(id)
    }
}
