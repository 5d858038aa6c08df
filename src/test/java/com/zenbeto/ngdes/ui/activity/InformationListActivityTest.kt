/*
 * Opens the announcements list from Home's icon1 and waits until the visible rows' titles equal
 * the server's titles, in order. It then taps the second row and checks that the detail intent
 * carries that announcement's id.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test

/** The announcements list from Home, and a tap opens the announcement (InformationDetailActivityTest's screen). */
class InformationListActivityTest : MainGroupTest() {

    @Test
    fun homeListsTheServersAnnouncementsAndOpensOne() {
        val main = startMain()
        main.findViewById<View>(R.id.icon1).performClick()
        val list = open<InformationListActivity>(started(main, InformationListActivity::class.java))
        val rows = list.findViewById<RecyclerView>(R.id.notice_recycleView)
        val titles = StandIn.state.announcements.map { it["title"] }
        // filterNotNull drops children without a textTitle view, so only announcement rows are
        // compared. The comparison is ordered.
        until { (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.textTitle)?.text?.toString() }
            .filterNotNull() == titles }

        rows.getChildAt(1).performClick()
        val detail = started(list, InformationDetailActivity::class.java)
        // The id is compared as a string because the extra is read with getStringExtra.
        assertEquals(StandIn.state.announcements[1]["id"].toString(), detail.getStringExtra(InformationDetailActivity.EXTRA_INFORMATION_ID))
    }
}
