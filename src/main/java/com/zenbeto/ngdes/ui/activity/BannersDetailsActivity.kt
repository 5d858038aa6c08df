/*
 * Shows one content item in a WebView, taking the item id and an optional title from the intent.
 * The observers are registered before the fetch is started, so the progress state and the loaded
 * item are both received. When the item arrives, its content is shown as given if it already
 * contains both html tags. Otherwise it is wrapped in a page with a fixed viewport, width-limited
 * images, and day or night colours chosen from GlobalValue.isNight.
 */
package com.zenbeto.ngdes.ui.activity

import androidx.lifecycle.Observer

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseWebView
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.BannersDetailsModel

import kotlinx.android.synthetic.main.banners_details_layout.*

class BannersDetailsActivity : SkinBaseActivity() {
    // EXTRA_TITLE is optional, and when it is absent the fetched item's title fills the header.
    // Without INFORMATIONID, nothing is fetched.
    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val INFORMATIONID = "INFORMATIONID"
    }

    private val versionViewModel: BannersDetailsModel by lazy {
        getViewModel(this, BannersDetailsModel::class.java)
    }

    override fun setLayout(): Int {
        return R.layout.banners_details_layout
    }

    override fun init() {
        intent.getStringExtra(EXTRA_TITLE)?.let {
            banners_details_title.text = it
        }

        viewModelListener()
        intent.getStringExtra(INFORMATIONID)?.let {
            versionViewModel.getMediumDetail(it)
        }
        banners_details_go_back.onTap {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseWebView.setMActivity(null)
    }

    private fun viewModelListener() {
        versionViewModel.progressUpdate.observe(this, Observer {
            if (it) {
                progressShow()
            } else {
                progressDismis()
            }
        })

        versionViewModel.information.observe(this, Observer {
            it?.let {
                // A title passed in the intent takes priority, and the fetched title is used only
                // when the header is blank or whitespace.
                if (banners_details_title.text.toString().trim().isEmpty()) banners_details_title.text = it.title
                val stringBuilder = StringBuilder()
                // Content is wrapped unless it contains both "<html>" and "</html>", compared in
                // lowercase. "<p>Hi</p>" is wrapped, "<HTML>…</HTML>" is used as is, and content
                // with only an opening "<html>" is still wrapped.
                if (!it.content.toLowerCase().contains("<html>") || !it.content.toLowerCase().contains("</html>")) {
                    stringBuilder.append("<Html>")
                    stringBuilder.append("<Head>")
                    // The viewport pins the page to the device width and disables zooming, and the
                    // img rule keeps images from overflowing the screen width.
                    stringBuilder.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\">")
                    stringBuilder.append("<style>")
                    stringBuilder.append("img{max-width:100%;}")
                    stringBuilder.append("</style>")
                    stringBuilder.append("</Head>")
                    // Uses dark background and light text when GlobalValue.isNight is true, and
                    // requires it to be non-null at this point.
                    stringBuilder.append("<body style='background:${if (GlobalValue.isNight!!) "#0E182E" else "#ffffff"};color:${if (GlobalValue.isNight!!) "#D8E0F0" else "#000000"};'>")
                    stringBuilder.append(it.content)
                    stringBuilder.append("</body>")
                    stringBuilder.append("</Html>")
                } else {
                    stringBuilder.append(it.content)
                }
                // With a null base URL, the WebView treats the page as about:blank, so relative
                // links inside the content have no server to resolve against.
                banners_details_wv.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "UTF-8", null)
            }
        })
    }
}
