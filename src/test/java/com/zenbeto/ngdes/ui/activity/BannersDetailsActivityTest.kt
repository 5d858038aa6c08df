/*
 * Starts the main screen, taps the first clickable banner image and checks the article screen. The
 * article must show its title and load the first stored banner's content into its WebView.
 * findViewsById searches the pager's whole view tree, not only its direct children.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A Home banner opens its article. */
class BannersDetailsActivityTest : MainGroupTest() {

    @Test
    fun bannerOpensItsArticle() {
        // The content looked for in the loaded page comes from the first banner in StandIn's
        // state.
        val banner = StandIn.state.banners.first()
        val main = startMain()
        val pager = main.findViewById<ViewGroup>(R.id.viewPagerBanner)
        // waitFor repeats until some image with the banner id has a click listener.
        val image = waitFor { pager.findViewsById(R.id.img).firstOrNull { it.hasOnClickListeners() } }
        image.performClick()

        val article = open<BannersDetailsActivity>(started(main, BannersDetailsActivity::class.java))
        assertEquals("Perpetual contracts", article.findViewById<TextView>(R.id.banners_details_title).text.toString())
        // The shadow's lastLoadDataWithBaseURL stays null until loadDataWithBaseURL is called, so
        // waitFor also waits for the page load.
        val page = waitFor { shadowOf(article.findViewById<WebView>(R.id.banners_details_wv)).lastLoadDataWithBaseURL }
        assertTrue(page.data.contains(banner["content"].toString()))
    }

    /**
     * Depth-first search in child order: an ImageView with the id is collected, other groups are
     * searched into, and an empty group gives an empty list.
     */
    private fun ViewGroup.findViewsById(id: Int): List<ImageView> = (0 until childCount).flatMap { i ->
        val child = getChildAt(i)
        if (child.id == id && child is ImageView) listOf(child) else if (child is ViewGroup) child.findViewsById(id) else emptyList()
    }
}
