package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

class MyPositionFragmentTest : PerpetualTestBase() {

    // The positions tab lists the account's positions as the server reports them.
    @Test
    fun listsTheServersPositions() {
        hold("0", 3)
        hold("1", 5, "ETHUSDTPERP")
        val trade = openTrade()
        val page = trade.page<MyPositionFragment>()
        // The filter shows the mode in force (all contracts) before any choice.
        assertEquals(trade.getString(R.string.label_show_all), page.text(R.id.my_position_screen_name))
        val rows = page.rows(2)
        val eth = demo.positions.first { it.instrumentId == "ETHUSDTPERP" }
        val row = rows.row(0)
        fun text(id: Int) = row.findViewById<android.widget.TextView>(id).text.toString()
        assertTrue(text(R.id.perpetual_item_title_name), text(R.id.perpetual_item_title_name).startsWith("ETHUSDT"))
        assertEquals(eth.openAvgPrice, text(R.id.perpetual_item_average_opening_price))
        assertTrue(text(R.id.perpetual_item_position_num), text(R.id.perpetual_item_position_num).startsWith("5"))
    }

    // A position's profit follows the price, push after push: one opened earlier at 25000
    // shows the profit at the current price, not its opening one.
    @Test
    fun profitFollowsThePrice() {
        hold("0", 2)
        demo.positions[0] = demo.positions[0].toBuilder().setOpenAvgPrice("25000.0").setFloatingPL("0").build()
        val trade = openTrade()
        val page = trade.page<MyPositionFragment>()
        val btc = StandIn.state.contract("BTCUSDTPERP")!!
        repeat(3) {
            idle(1000)
            val shown = BigDecimal(page.rows(1).row(0).findViewById<android.widget.TextView>(R.id.perpetual_item_accountgl).text.toString())
            // (price - 25000) x 2 contracts x 0.001 BTC
            val now = (StandIn.state.price(btc, System.currentTimeMillis()) - BigDecimal(25000)).multiply(BigDecimal("0.002"))
            assertTrue("$shown vs $now", (shown - now).abs() < BigDecimal("0.5"))
        }
    }

    // "Close all", once confirmed, closes every position on the server and empties the list.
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
