package com.zenbeto.ngdes.base

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that records the activity showing it in mActivity. Activities with a web page clear
 * mActivity in onDestroy, so a closed activity is not kept reachable from here.
 */
open class BaseWebView : WebView {
    constructor(context: Context) : super(context) {
        keepActivity(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        keepActivity(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        keepActivity(context)
    }

    private fun keepActivity(context: Context) {
        if (context is Activity) {
            mActivity = context
        }
    }

    companion object {
        @JvmField
        var mActivity: Activity? = null

        fun setMActivity(activity: Activity?) {
            mActivity = activity
        }
    }
}
