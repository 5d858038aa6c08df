/*
 * Shows one information article. The id comes from the launching intent, or from a result returned
 * by the information list screen, and is passed to the view model. The view model's progressUpdate
 * and information LiveData then drive the progress dialog, the header fields and the WebView body.
 * Article content is wrapped in a themed HTML page unless it already has its own html tags, and is
 * then rendered from a string. Links tapped in the page never load in the WebView; each is sent by
 * scheme to a browser, the dialer or a mail app.
 */
package com.zenbeto.ngdes.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseWebView
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.model.InformationDetailViewModel
import com.zenbeto.ngdes.utils.clicks
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import com.zenbeto.ngdes.utils.toBrowser
import kotlinx.android.synthetic.main.activity_information_detail.*
import timber.log.Timber
import java.net.URL

class InformationDetailActivity : SkinBaseActivity() {
    private lateinit var informationId: String
    private val goOnTag by lazy {
        intent.getStringExtra("IDENTIFICATION")
    }
    private val viewModel by lazy {
        getViewModel(this, InformationDetailViewModel::class.java)
    }

    companion object {
        const val EXTRA_INFORMATION_ID = "EXTRA_INFORMATION_ID"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Picking another item from the list screen replaces the article in place. An empty or
        // missing id leaves the current one showing.
        if (requestCode == ActivityRequestCodeConfig.REQUEST_INFORMATION_LIST && resultCode == Activity.RESULT_OK) {
            val id = data?.getStringExtra(EXTRA_INFORMATION_ID) ?: ""
            informationId = id
            if (informationId.isNotEmpty()) {
                // Blanks the page so the previous article is not visible while the new one is
                // fetched.
                web_view?.loadData("", "text/html", "UTF-8")
                loadInformationDetailAndShowOnScreen(id)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun init() {
        titleTv.paint?.isFakeBoldText = true
        viewModelListener()
        informationId = intent.getStringExtra(EXTRA_INFORMATION_ID)
        loadInformationDetailAndShowOnScreen(informationId)

        //返回键
        image_back.clicks {
            onBackPressed()
        }

        // Pull-to-refresh gestures are turned off here, and the information observer still sets
        // isRefreshing to false once content arrives.
        swipe_refresh_layout.isEnabled = false
        //配置webView
        initWebView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the activity reference held in BaseWebView's mActivity field, which is reached
        // through the class rather than through an instance.
        BaseWebView.mActivity = null
    }

    private fun viewModelListener() {
        //请求服务器时， 显示进度条
        viewModel.progressUpdate.observe(this, Observer { b ->
            if (b) {
                progressShow()
            } else {
                progressDismis()
            }
        })

        //情报信息获取完毕后,显示在界面上
        viewModel.information.observe(this, Observer { info ->
            info?.let {
                textTitle.text = info.title
                textCategory.text = info.tag
                textSource.text = info.author
                textTime.text = info.createTime
                swipe_refresh_layout.isRefreshing = false
                val htmlStr = with(StringBuilder()) {
                    // Content that contains both <html> and </html>, compared ignoring case, is
                    // treated as a full page and loaded unchanged. Anything else, such as
                    // "<p>Hi</p>", gets a head with a fixed viewport and images capped at the
                    // screen width, plus body colours taken from the night mode flag.
                    if (info.content!!.toLowerCase().contains("<html>") && info.content!!.toLowerCase().contains("</html>")) {
                        append(info.content)
                    } else {
                        append("<Html>")
                        append("<Head>")
                        append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\">")
                        append("<style>")
                        append("img{max-width:100%;}")
                        append("</style>")
                        append("</Head>")
                        // Night mode gives a dark navy background with light text; otherwise the
                        // page is white with black text.
                        append("<body style='background:${if (GlobalValue.isNight!!) "#0E182E" else "#ffffff"};color:${if (GlobalValue.isNight!!) "#D8E0F0" else "#000000"};'>")
                        append(info.content)
                        append("</body>")
                        append("</Html>")
                    }
                }.toString()
                // With a null base URL, relative links and images in the content have no site to
                // resolve against.
                web_view?.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null)
            }
        })
    }

    private fun loadInformationDetailAndShowOnScreen(informationId: String) {
        viewModel.initInfo(informationId)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        web_view?.settings?.apply {
            javaScriptEnabled = true
        }
        web_view?.webViewClient = object : WebViewClient() {
            // Both overloads are overridden because WebView calls the request-based one on newer
            // API levels and the string one on older ones. Returning true keeps every link out of
            // the WebView itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                toBrowserActivity(request?.url.toString())
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                toBrowserActivity(url)
                return true
            }

            private fun toBrowserActivity(url: String?) {
                // The http and https prefixes are matched ignoring case, but tel: and mailto: only
                // in lower case. Any other scheme, or an upper-case "TEL:", gets no action.
                if (url.isNullOrEmpty()) return
                when {
                    url.startsWith("https://", true) || url.startsWith("http://", true) -> toBrowser(url)
                    url.startsWith("tel:") -> call(url)
                    url.startsWith("mailto:") -> sendMail(url)
                }
            }

            private fun sendMail(url: String) {
                val intent = Intent().apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    action = Intent.ACTION_SENDTO
                    data = Uri.parse(url)
                }
                // When no installed app can handle the intent, the failure is only logged, so the
                // tap does nothing visible.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.d(e, "sendMail---------${e.message}")
                }
            }

            private fun call(url: String) {
                val intent = Intent().apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    action = Intent.ACTION_DIAL
                    data = Uri.parse(url)
                }
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.d(e, "call---------${e.message}")
                }
            }

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun setLayout(): Int = R.layout.activity_information_detail

    private var imageGetter = Html.ImageGetter { source ->
        val drawable = try {
            val url = URL(source)
            Timber.d("ImageGetter---------$url")
            Drawable.createFromStream(url.openStream(), "")
        } catch (e: Exception) {
            Timber.d(e, "ImageGetter---------${e.message}")
            return@ImageGetter null
        }
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable
    }
}
