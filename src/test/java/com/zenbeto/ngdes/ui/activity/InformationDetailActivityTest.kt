/*
 * Opens the first announcement from Home's ticker and compares the detail screen with the first
 * announcement in StandIn.state. The title, author and creation time are compared as plain text.
 * The content is looked for inside the HTML the WebView was last given through
 * loadDataWithBaseURL.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** An announcement opened from Home's ticker shows the server's article. */
class InformationDetailActivityTest : MainGroupTest() {

    @Test
    fun tickerOpensTheAnnouncement() {
        val main = startMain()
        val ticker = main.findViewById<ViewGroup>(R.id.home_view_switcher)
        // waitFor holds off until the ticker has a first child to click.
        waitFor { ticker.getChildAt(0) }.performClick()

        val detail = open<InformationDetailActivity>(started(main, InformationDetailActivity::class.java))
        val first = StandIn.state.announcements[0]
        // Once the title matches, the author and time are read without further waiting.
        until { detail.findViewById<TextView>(R.id.textTitle).text.toString() == first["title"] }
        assertEquals(first["author"], detail.findViewById<TextView>(R.id.textSource).text.toString())
        assertEquals(first["createTime"], detail.findViewById<TextView>(R.id.textTime).text.toString())
        val page = shadowOf(detail.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains(first["content"].toString()))
    }
}
