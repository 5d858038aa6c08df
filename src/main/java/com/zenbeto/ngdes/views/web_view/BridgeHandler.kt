package com.zenbeto.ngdes.views.web_view

/**
 * Native handler a page calls by name through MWebView; it answers through function.
 */
interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction?)
}
