package com.zenbeto.ngdes.ui.fragment

import android.widget.TextView
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test

class CurrentOrderFragmentTest : PerpetualTestBase() {

    // The orders tab lists the open limit orders; a row's cancel, then "Cancel all" (once
    // confirmed), withdraw them on the server.
    @Test
    fun cancelsOneOrderThenAll() {
        limitOrder("0", 2, "25000")
        limitOrder("1", 1, "36000")
        val trade = openTrade()
        val page = trade.page<CurrentOrderFragment>()
        val row = page.rows(2).row(1)
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        // Each value has its label; an order sent without take-profit and stop-loss shows "--" for both.
        assertEquals(listOf("Entrusted price", "25000", "Amount", "2", "Filled", "0", "--/--"), listOf(
            R.id.perpetual_entrust_item_commission_price_name, R.id.perpetual_entrust_item_commission_price,
            R.id.perpetual_entrust_item_commission_num_name, R.id.perpetual_entrust_item_commission_num,
            R.id.perpetual_entrust_item_num_of_transactions_name, R.id.perpetual_entrust_item_num_of_transactions,
            R.id.perpetual_entrust_item_stop_profit_and_stop_loss).map(::text))
        tap(row.findViewById(R.id.perpetual_entrust_item_revoke_btn))
        waitFor { demo.orders.takeIf { it.size == 1 } }
        assertEquals("36000", demo.orders[0].limitPrice)
        page.rows(1)
        tap(page.requireView().findViewById(R.id.current_order_close_all_btn))
        page.confirm()
        waitFor { demo.orders.takeIf { it.isEmpty() } }
        page.rows(0)
        assertEquals(listOf("5", "5"), StandIn.state.perpetual.history[demo.clientId]!!.map { it["orderStatus"] })
    }
}
