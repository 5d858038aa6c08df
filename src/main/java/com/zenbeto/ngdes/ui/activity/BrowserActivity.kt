/*
 * Shows a web page in an embedded WebView under a title bar with a back button, taking the address
 * and heading from the launching Intent. init sets a language cookie, registers a JavaScript
 * bridge and enables scripting and storage. It then installs the clients and loads the page with
 * the same language value as a request header. The WebViewClient sends tel: and mailto: links to
 * system activities and ends the progress indicator on finish or error. After each page finishes,
 * it injects script that passes the page markup back to the bridge.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseWebView
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.clicks

import kotlinx.android.synthetic.main.activity_browser.*

import timber.log.Timber

class BrowserActivity : SkinBaseActivity() {



    companion object {
        /**
         * Intent extra keys read by init: the page address goes under EXTRA_URL and the heading
         * under EXTRA_TITLE.
         */
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TITLE = "EXTRA_TITLE"
    }

    override fun setLayout(): Int {
        return R.layout.activity_browser
    }

    override fun init() {
        val url = intent.getStringExtra(EXTRA_URL)
        // Either extra may be null; title is checked again in onPageFinished to decide whether the
        // page's own title replaces it.
        val title = intent.getStringExtra(EXTRA_TITLE)
        text_view_title.text = title

        try {
            // The cookie is set and synced before loadUrl so it is present on the first request.
            CookieSyncManager.createInstance(web_view.context)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Session cookies from earlier visits are cleared first, leaving the language cookie
            // for this address.
            cookieManager.removeSessionCookie()
            cookieManager.setCookie(url, "userLanguage=" + Preferences.language.languageHeader)
            CookieSyncManager.getInstance().sync()


            // Exposes the bridge to page scripts as window.local_obj, the name the script injected
            // in onPageFinished calls.
            web_view.addJavascriptInterface(
                MyJavaScriptInterface(),
                "local_obj"
            )
            val settings = web_view.settings
            settings.javaScriptEnabled = true
            settings.setAppCacheEnabled(true)
            settings.domStorageEnabled = true
            web_view.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                }
            }
            // Dismissed by onPageFinished or by either onReceivedError overload.
            progressShow()
            web_view.webViewClient = object : WebViewClient() {
                // Non-web schemes: tel/mailto go to the system, everything else is swallowed
                fun overrideUrlLoading(view: WebView, url: String): Boolean {
                    // For example, tel:123 gets ACTION_DIAL and returns true, an ftp: link returns
                    // true without starting anything, and http or https returns false so the
                    // WebView loads it.
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        val intent = Intent()
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        when {
                            url.startsWith("tel:") -> intent.action = Intent.ACTION_DIAL
                            url.startsWith("mailto:") ->
                                intent.action = Intent.ACTION_SENDTO
                            else -> return true
                        }

                        intent.data = Uri.parse(url)
                        try {
                            view.context?.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // With no app to handle the link, it is still reported as handled.
                            Timber.e(e)
                        }
                        return true
                    }

                    return false
                }

                // The String overload serves older API levels and the request overload newer ones;
                // both route to overrideUrlLoading.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return overrideUrlLoading(view, url)
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    return overrideUrlLoading(view, request.url.toString())
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // WebResourceError.getDescription needs API 23, so lower levels skip the log
                    // but still dismiss progress.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Timber.e(
                            "BrowserActivity-----" +
                                    error?.description
                        )

                    }
                    progressDismis()
                    super.onReceivedError(view, request, error)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Timber.d("BrowserActivity-----onPageStarted"+url)
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view2: WebView?, finishedUrl: String?) {

                    if (view2 != null) {
                            // The script wraps the html element's inner markup after a head tag
                            // and hands it to showSource.
                            view2!!.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                        }
                    progressDismis()
                    Timber.d("BrowserActivity-----onPageFinished"+finishedUrl)
                    // With no caller-supplied title, the page title fills the header.
                    if (title == null || title.isEmpty()) {
                        text_view_title.text = view2?.title ?: title
                        super.onPageFinished(view2, finishedUrl)
                    }
                }


                @Suppress("DEPRECATION")
                override fun onReceivedError(
                    view: WebView?,
                    i: Int,
                    s: String?,
                    s1: String?
                ) {
                    Timber.e(
                        "BrowserActivity-----" +
                                s)
                    progressDismis()
                    super.onReceivedError(view, i, s, s1)
                }
            }
            // The language value is also sent as a userLanguage request header.
            web_view.loadUrl(url, mapOf("userLanguage" to Preferences.language.languageHeader))
        } catch (e: Exception) {
        }

        image_back.clicks { onBackPressed() }
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseWebView.mActivity = null
    }

    override fun onBackPressed() {
        // Back steps through page history first and closes the activity only when there is no
        // earlier page.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }



    /**
     * showSource is callable from page JavaScript because of the annotation, and WebView invokes
     * it off the main thread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        fun showSource(html: String) {
            // Splits the received markup at each '<body' occurrence, then logs the full markup.
            val splitedKnownLesStr = html.split("<body")

            splitedKnownLesStr[0].length
            html.subSequence(splitedKnownLesStr[0].length, html.length)
            Timber.d("asdfrewter   "+"processHTML: ===" + html)
            for (splits: String in splitedKnownLesStr) {
            }
        }
    }


}
