package com.zenbeto.ngdes.views.web_view

/**
 * Sends a BridgeHandler's answer back to the page's callback.
 */
interface CallBackFunction {
    fun onCallBack(data: String?)
}
