/*
 * Opens announcement "1" in InformationDetailActivity and makes its WebView client handle a server
 * link as a tap would. It then checks that the started BrowserActivity loads that URL and passes
 * the app's language twice, as a userLanguage request header and as a userLanguage cookie for the
 * link.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebView
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A web link in an announcement opens in the in-app browser, with the app's language. */
class BrowserActivityTest : MainGroupTest() {

    @Test
    fun linkInAnArticleOpensInTheBrowser() {
        val link = serverUrl("help/faq")
        val detail = open<InformationDetailActivity>(Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity::class.java)
            .putExtra(InformationDetailActivity.EXTRA_INFORMATION_ID, "1"))
        val article = detail.findViewById<WebView>(R.id.web_view)
        // What the WebView does when the reader taps the link.
        shadowOf(article).webViewClient.shouldOverrideUrlLoading(article, link)

        val browser = open<BrowserActivity>(started(detail, BrowserActivity::class.java))
        val page = shadowOf(browser.findViewById<WebView>(R.id.web_view))
        assertEquals(link, page.lastLoadedUrl)
        val language = Preferences.language.languageHeader
        assertEquals(language, page.lastAdditionalHttpHeaders["userLanguage"])
        // CookieManager is shared across the app, so the cookie the browser set can be read back
        // for the link, e.g. a header value X must give "userLanguage=X".
        assertEquals("userLanguage=$language", CookieManager.getInstance().getCookie(link))
    }
}
