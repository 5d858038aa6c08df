package com.zenbeto.ngdes.views.web_view

/**
 * Told each scroll of an MWebView: the new and the old scroll position.
 */
interface ScrollChangedListener {
    fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
}
