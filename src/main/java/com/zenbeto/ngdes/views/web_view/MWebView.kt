package com.zenbeto.ngdes.views.web_view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenbeto.ngdes.base.BaseWebView
import org.json.JSONObject

/**
 * A WebView whose pages can call native handlers by name. Once a page has loaded it has
 * WebViewJavascriptBridge.callHandler(name, data, callback): the BridgeHandler registered under
 * name runs on the main thread, and what it passes to its CallBackFunction goes to callback.
 * Scrolling is reported to the ScrollChangedListener.
 */
@SuppressLint("AddJavascriptInterface")
class MWebView : BaseWebView {
    private val handlers = HashMap<String, BridgeHandler>()
    private var scrollChangedListener: ScrollChangedListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        addJavascriptInterface(Bridge(), NATIVE_NAME)
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                evaluateJavascript(BRIDGE_JS, null)
            }
        }
    }

    fun registerHandler(name: String, handler: BridgeHandler) {
        handlers[name] = handler
    }

    fun setOnScrollChangeListener(listener: ScrollChangedListener?) {
        scrollChangedListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangedListener?.onScrollChanged(l, t, oldl, oldt)
    }

    /**
     * Called by the page on a background thread; an empty callbackId means no callback.
     */
    private inner class Bridge {
        @JavascriptInterface
        fun callHandler(name: String, data: String?, callbackId: String) {
            post {
                handlers[name]?.handler(data, object : CallBackFunction {
                    override fun onCallBack(data: String?) {
                        if (callbackId.isEmpty()) return
                        post {
                            evaluateJavascript("WebViewJavascriptBridge._reply(${JSONObject.quote(callbackId)}, ${JSONObject.quote(data ?: "")})", null)
                        }
                    }
                })
            }
        }
    }

    companion object {
        private const val NATIVE_NAME = "MWebViewNative"

        /**
         * Defines WebViewJavascriptBridge once per page and fires WebViewJavascriptBridgeReady.
         */
        private const val BRIDGE_JS = """(function() {
  if (window.WebViewJavascriptBridge) return;
  var callbacks = {}, count = 0;
  window.WebViewJavascriptBridge = {
    callHandler: function(name, data, callback) {
      var id = '';
      if (callback) { id = 'cb' + (++count); callbacks[id] = callback; }
      if (data === undefined) data = null;
      else if (data !== null && typeof data !== 'string') data = JSON.stringify(data);
      MWebViewNative.callHandler(name, data, id);
    },
    _reply: function(id, data) {
      var callback = callbacks[id];
      if (callback) { delete callbacks[id]; callback(data); }
    }
  };
  document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();"""
    }
}
