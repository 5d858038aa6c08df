/*
 * Shows a web page, passed in by intent, in a WebView whose title bar fades in as the page is
 * scrolled down and fades out as it is scrolled back. goOn packs the url, color flag and title
 * into a serializable bean. init reads that bean, loads the page, sizes the title bar against a
 * 750-unit design width and wires the back button. When the user is logged in, the url gets a
 * token parameter. The page can ask to log in or for user info through bridge handlers, and the
 * page is reloaded with the token once the first load has finished. mProgress, url and the
 * client's isInit flag are shared by the loading, resume and bridge paths.
 */
package com.zenbeto.ngdes.ui.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseWebView
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AdvertisementBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.views.web_view.BridgeHandler
import com.zenbeto.ngdes.views.web_view.CallBackFunction
import com.zenbeto.ngdes.views.web_view.MWebView
import com.zenbeto.ngdes.views.web_view.ScrollChangedListener
import kotlinx.android.synthetic.main.advertisement_layout.*

class AdvertisementActivity : SkinBaseActivity(), ScrollChangedListener {
    companion object {
        val ADVERTISEMENT_BEAN = "ADVERTISEMENT_BEAN"
        /**
         * Starts this screen with the url, color flag and title wrapped in an AdvertisementBean; a
         * null title leaves the title text as the layout sets it.
         */
        fun goOn(activity: Context, url: String, isDarkColor: Boolean, title: String?) {
            val intent = Intent(activity, AdvertisementActivity::class.java)
            val bean = AdvertisementBean(url, isDarkColor, title)
            intent.putExtra(ADVERTISEMENT_BEAN, bean)
            activity.startActivity(intent)
        }
    }

    // Stays false through the first onResume, so the initial load is not repeated; later resumes,
    // such as a return from the sign-in screen, may reload with a token.
    var isHaveResume = false

    private var bean: AdvertisementBean? = null
    private val getUserInfo = "getUserInfo"
    private val toLogin = "toLogin"

    // Together with showing, this records the title bar's current state, so the fade runs only on
    // a real change; initLayoutParams sets it true, meaning the bar starts out as dismissed.
    private var dismis = false
    private var showing = false
    private var url = ""

    override fun setLayout(): Int {
        setStatusBarLightMode(false)
        return R.layout.advertisement_layout
    }

    override fun init() {
        initIntent()
        initWebView()
        initLayoutParams()
        widgetListener()
    }

    override fun onResume() {
        super.onResume()
        // mProgress becomes 100 only after the first load completes, so resumes before that point
        // do not trigger a reload.
        if (mProgress == 100 && isHaveResume) {
            sendLoginInfo()
        }
        isHaveResume = true
    }

    private fun initIntent() {
        val intent = intent
        if (intent != null) {
            // Expects the bean that goOn stored under ADVERTISEMENT_BEAN.
            val bean = intent.getSerializableExtra(ADVERTISEMENT_BEAN) as AdvertisementBean
            this.bean = bean
            bean.title?.let {
                advertisement_title_tv?.let { title ->
                    title.text = it
                }
            }
            setStatusBarLightMode(!bean.isDarkColor)
        }

    }

    private fun initLayoutParams() {
        dismis = true

        val lp = advertisement_title_layout.layoutParams as RelativeLayout.LayoutParams

        // Height is 88 design units plus the status bar, e.g. a 1080 px width and a 63 px status
        // bar give 126.72 + 63 = 189 px; the top padding keeps the content below the status bar.
        lp.height = (GlobalValue.point.x / 750f * 88 + GlobalValue.statusBarHeight).toInt()
        advertisement_title_layout.setPadding(0, GlobalValue.statusBarHeight, 0, 0)

        advertisement_title_layout.layoutParams = lp

        val lp_iv = advertisement_title_back_layout.layoutParams as RelativeLayout.LayoutParams
        // With a 1080 px width the back area is 89 by 126 px, offset down by the status bar like
        // the title bar.
        lp_iv.width = (GlobalValue.point.x / 750f * 62).toInt()
        lp_iv.height = (GlobalValue.point.x / 750f * 88).toInt()
        lp_iv.setMargins(0, GlobalValue.statusBarHeight, 0, 0)
        advertisement_title_back_layout.layoutParams = lp_iv

        val lp_r = advertisement_title_back_iv.layoutParams as RelativeLayout.LayoutParams
        // The arrow icon is 32 design units square, i.e. 46 px on a 1080 px wide screen.
        lp_r.width = (GlobalValue.point.x / 750f * 32).toInt()
        lp_r.height = (GlobalValue.point.x / 750f * 32).toInt()
        advertisement_title_back_iv.layoutParams = lp_r
        bean?.let {
            advertisement_title_back_iv.background = resources.getDrawable(
                if (it.isDarkColor) R.drawable.ic_arrow_back_white
                else R.drawable.ic_arrow_back_black_new
            )
        }
    }

    // Lazy, so initWebView and sendLoginInfo share one client; its callback ignores the Int,
    // reruns the token check and marks the first load as done.
    val customWebChromeClient: CustomWebChromeClient by lazy {
        CustomWebChromeClient {
            sendLoginInfo()
            mProgress = 100
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        advertisement_wv?.let {
            val settings = it.settings
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.domStorageEnabled = true
            advertisement_wv.webChromeClient = customWebChromeClient

            initWebJs(it)
            bean?.let {
                url = if (GlobalValue.isLogin) withToken(it.url) else "${it.url}"
                // Re-arms the client so that the completed load fires the callback.
                customWebChromeClient.isInit = true
                advertisement_wv.loadUrl(url)
            }
            it.setOnScrollChangeListener(this)
        }
    }

    private fun widgetListener() {
        advertisement_title_back_layout.onTap {
            finish()
        }
    }

    // Uses two thresholds: the bar appears only when scrolling down past t = 200 and disappears
    // only when scrolling back below t = 150. For example, going from 180 to 210 shows it, and
    // going from 160 to 140 hides it.
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (oldt < t) {//位置向上滑动
            if (t > 200) {
                titleShowOrDismis(true)
            }
        } else if (oldt > t) {//位置向下滑动
            if (t < 150) {
                titleShowOrDismis(false)
            }
        }
    }

    private fun titleShowOrDismis(showOrDismis: Boolean) {
        if (showOrDismis) {
            if (!showing) {
                alphaAnim(true)
            }
            showing = true
            dismis = false
        } else {
            if (!dismis) {
                alphaAnim(false)
            }
            showing = false
            dismis = true
        }
    }


    // Showing sets the bar visible with a black arrow and a light status bar. Hiding restores the
    // arrow and status bar to match the bean's color. Either way, alpha runs 0 to 1 or 1 to 0 over
    // 400 ms.
    fun alphaAnim(showOrDismis: Boolean) {
        if (showOrDismis) {
            advertisement_title_layout.visibility = View.VISIBLE
            advertisement_title_back_iv.background = resources.getDrawable(R.drawable.ic_arrow_back_black_new)
            setStatusBarLightMode(showOrDismis)
        } else {
            bean?.let {
                advertisement_title_back_iv.background = resources.getDrawable(
                    if (it.isDarkColor) {
                        setStatusBarLightMode(false)
                        R.drawable.ic_arrow_back_white
                    } else {
                        setStatusBarLightMode(true)
                        R.drawable.ic_arrow_back_black_new
                    }
                )
            }
        }
        val alpha = ObjectAnimator.ofFloat(
            advertisement_title_layout,
            "alpha",
            *floatArrayOf(if (showOrDismis) 0.0f else 1.0f, if (showOrDismis) 1.0f else 0.0f)
        )
        alpha.duration = 400
        alpha.start()
    }

    private fun initWebJs(webView: MWebView) {
        webView.registerHandler(toLogin, object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                toLogin()
            }
        })
        // The page gets its answer by being reloaded with the token, not through the callback, and
        // only when both data and callback are present.
        webView.registerHandler(getUserInfo, object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                if (data != null && function != null) {
                    sendLoginInfo()
                }
            }
        })
    }

    // Reloads only when logged in and when the tokenized url differs from the current one. The
    // reload re-arms isInit, so its completion calls back here; the urls then match and the chain
    // stops.
    internal fun sendLoginInfo() {
        if (GlobalValue.isLogin && bean != null) {
            val newUrl = withToken(bean!!.url)
            if (!newUrl.equals(url)) {
                url = newUrl
                customWebChromeClient.isInit = true
                advertisement_wv.loadUrl(url)
                return
            } else {
                return
            }
        }
    }

    private fun toLogin() {
        signin(this)
    }

    // Uses & if the base already has a query, e.g. "a?x=1" becomes "a?x=1&token=T" and "a" becomes
    // "a?token=T".
    private fun withToken(base: String?): String {
        val sep = if (base?.contains("?") == true) "&" else "?"
        return "$base${sep}token=${GlobalValue.token}"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the activity reference held statically by BaseWebView.
        BaseWebView.mActivity = null
    }

    inner class CustomWebChromeClient(val foo: (Int) -> Unit) :
        WebChromeClient() {
        var isInit = true
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }

        /**
         * Any progress below 100 shows the indicator. The first 100 after isInit is set hides it
         * and calls foo once, and later 100s are ignored until isInit is set again.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress != 100) {
                progressShow()
            } else if (isInit) {
                isInit = false
                progressDismis()
                foo(100)
            }
        }
    }

    // Stays 0 until the client's callback reports the first completed load.
    internal var mProgress = 0//下一个页面再返回
}
