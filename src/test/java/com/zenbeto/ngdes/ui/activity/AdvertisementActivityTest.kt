/*
 * Signs in, starts the main screen, waits for the home advertisement to show, taps it, and checks
 * the title of the AdvertisementActivity that opens and the URL its WebView loaded.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import com.zenbeto.ngdes.standin.MainDesk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The advertisement the server runs shows on Home and opens its page, with the session. */
class AdvertisementActivityTest : MainGroupTest() {

    @Test
    fun advertisementOpensItsPageWithTheSession() {
        // The page is the server URL for MainDesk.CONTEST_PATH, and the WebView must load it with
        // the signed-in token added as a token query parameter.
        val url = serverUrl(MainDesk.CONTEST_PATH)
        signIn()
        val main = startMain()
        val ad = main.findViewById<View>(R.id.home_advertisement_layout)
        until { ad.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.home_advertisement).performClick()

        val page = open<AdvertisementActivity>(started(main, AdvertisementActivity::class.java))
        assertEquals("Trading contest", page.findViewById<TextView>(R.id.advertisement_title_tv).text.toString())
        assertEquals("$url?token=${GlobalValue.token}", shadowOf(page.findViewById<WebView>(R.id.advertisement_wv)).lastLoadedUrl)
    }
}
