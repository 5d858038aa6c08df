/*
 * Calls hold("0", 2), then sends a BTCUSDTPERP order with combOffsetFlag "1" through the trade
 * API. The test then follows the trade screen's account button to the order history. That list
 * must hold two items, and row 0 must show the order number of the first entry in the demo
 * client's history. Tapping that row must start PerpetualHistoricalRecordsDetailsActivity. Its
 * list must hold two rows, and the second row's deal price must be that order's single fill.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PerpetualHistoricalRecordsActivityTest : PerpetualTestBase() {

    // The trade screen's account button opens the order history, which lists the server's
    // orders; an order opens PerpetualHistoricalRecordsDetailsActivity with its fills.
    @Test
    fun listsOrdersAndShowsAnOrdersFills() {
        hold("0", 2)
        serverCall("tradebff/order/v1/ext/sendPerpetualOrder", mapOf("instrumentId" to "BTCUSDTPERP", "direction" to "1",
            "orderPriceType" to "5", "volumeTotalOriginal" to "1", "combOffsetFlag" to "1"))
        // history.first() is expected to be the order just sent, since row 0 of the list is
        // checked against its orderSysId.
        val close = StandIn.state.perpetual.history[demo.clientId]!!.first()
        val trade = openTrade()
        tap(trade.requireView().findViewById(R.id.perpetual_to_instrument_account))
        val intent = waitFor { shadowOf(trade.requireActivity()).nextStartedActivity }
        val history = Robolectric.buildActivity(PerpetualHistoricalRecordsActivity::class.java, intent).setup().also { screens.add(it) }.get()
        // The adapter's item count of 2 is the wait condition, so the row is read only once both
        // items are there.
        val list = waitFor { history.findViewById<RecyclerView>(R.id.recyclerView).takeIf { it.adapter?.itemCount == 2 } }
        val row = list.row(0)
        assertEquals("Order number：${close["orderSysId"]}", row.findViewById<TextView>(R.id.perpetual_entrust_item_entrustID).text.toString())
        tap(row)
        val next = waitFor { shadowOf(history).nextStartedActivity }
        assertEquals(PerpetualHistoricalRecordsDetailsActivity::class.java.name, next.component?.className)
        val details = Robolectric.buildActivity(PerpetualHistoricalRecordsDetailsActivity::class.java, next).setup().also { screens.add(it) }.get()
        val fills = waitFor { details.findViewById<RecyclerView>(R.id.recyclerView).takeIf { it.adapter?.itemCount == 2 } }
        // single() requires exactly one fill for the order and fails on none or several. That
        // fill's priceWithSymbol must match the second row of the details list.
        val fill = StandIn.state.perpetual.fills[close["orderSysId"]]!!.single()
        assertEquals(fill["priceWithSymbol"], fills.row(1).findViewById<TextView>(R.id.records_details_deal_price).text.toString())
    }
}
