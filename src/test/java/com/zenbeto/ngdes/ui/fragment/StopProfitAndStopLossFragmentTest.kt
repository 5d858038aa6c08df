/*
 * Opens a four-contract BTC long, then places two stop orders through the server endpoint, a
 * take-profit at 34000 and a stop-loss at 26000, and checks that the stop-orders tab lists both
 * and that cancelling the first row leaves only the stop-loss.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import org.junit.Assert.assertEquals
import org.junit.Test

class StopProfitAndStopLossFragmentTest : PerpetualTestBase() {

    // The stop-orders tab lists the account's take-profit / stop-loss orders, and a row's
    // cancel withdraws that one on the server.
    @Test
    fun listsStopOrdersAndCancelsOne() {
        hold("0", 4)
        serverCall("tradebff/stopOrder/v1/ext/applyStopOrder", mapOf("instrumentId" to "BTCUSDTPERP",
            "stopProfitPrice" to "34000", "stopLossPrice" to "", "direction" to "0", "triggerType" to "1",
            "triggerVolume" to "2", "triggerOrderType" to "1"))
        serverCall("tradebff/stopOrder/v1/ext/applyStopOrder", mapOf("instrumentId" to "BTCUSDTPERP",
            "stopProfitPrice" to "", "stopLossPrice" to "26000", "direction" to "0", "triggerType" to "2",
            "triggerVolume" to "0", "triggerOrderType" to "2"))
        val trade = openTrade()
        val page = trade.page<StopProfitAndStopLossFragment>()
        val row = page.rows(2).row(0)
        // The row shows 34000.0 for the 34000 sent.
        assertEquals("34000.0", row.findViewById<android.widget.TextView>(R.id.perpetual_entrust_item_commission_price).text.toString())
        tap(row.findViewById(R.id.perpetual_entrust_item_revoke_btn))
        waitFor { demo.stopOrders.takeIf { it.size == 1 } }
        // Row 0 showed 34000, the take-profit sent with triggerOrderType 1, so the order left must
        // be the stop-loss, sent with type 2.
        assertEquals(2, demo.stopOrders[0].triggerOrderType)
        page.rows(1)
    }
}
