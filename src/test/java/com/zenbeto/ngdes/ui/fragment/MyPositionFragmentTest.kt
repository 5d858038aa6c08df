package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MyPositionFragmentTest : PerpetualTestBase() {

    // Job 61: the positions tab lists the account's positions as the server reports them.
    @Test
    fun listsTheServersPositions() {
        hold("0", 3)
        hold("1", 5, "ETHUSDTPERP")
        val trade = openTrade()
        val rows = trade.page<MyPositionFragment>().rows(2)
        val eth = demo.positions.first { it.instrumentId == "ETHUSDTPERP" }
        val row = rows.row(0)
        fun text(id: Int) = row.findViewById<android.widget.TextView>(id).text.toString()
        assertTrue(text(R.id.perpetual_item_title_name), text(R.id.perpetual_item_title_name).startsWith("ETHUSDT"))
        assertEquals(eth.openAvgPrice, text(R.id.perpetual_item_average_opening_price))
        assertTrue(text(R.id.perpetual_item_position_num), text(R.id.perpetual_item_position_num).startsWith("5"))
    }

    // Job 63: "Close all", once confirmed, closes every position on the server and empties the list.
    @Test
    fun closeAllClosesEveryPosition() {
        hold("0", 3)
        hold("1", 2, "LTCUSDTPERP")
        val trade = openTrade()
        val page = trade.page<MyPositionFragment>()
        page.rows(2)
        tap(page.requireView().findViewById(R.id.my_position_close_a_position_all_btn))
        page.confirm()
        waitFor { demo.positions.takeIf { it.isEmpty() } }
        page.rows(0)
        assertEquals("All positions closed", toast())
    }
}
