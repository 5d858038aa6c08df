/*
 * Holds one shared FloatingView, created on the first show call and reused after that; cancel only
 * forwards to it when one exists.
 */
package com.zenbeto.ngdes.utils

import android.content.Context
import com.zenbeto.ngdes.views.FloatingView

object FloatingUtil {

    var floatingView: FloatingView? = null

    fun show(context: Context) {
        if (floatingView == null) {
            floatingView = FloatingView(context)
        }
        floatingView?.show()
    }

    fun cancel() {
        floatingView?.cancel()
    }
}
