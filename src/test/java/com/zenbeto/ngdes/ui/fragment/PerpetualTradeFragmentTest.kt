package com.zenbeto.ngdes.ui.fragment

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

class PerpetualTradeFragmentTest : PerpetualTestBase() {

    // Job 56: the panel shows the selected contract's live price and the account's available margin.
    @Test
    fun panelShowsLivePriceAndAvailable() {
        val trade = openTrade()
        val btc = StandIn.state.contract("BTCUSDTPERP")!!
        val shown = BigDecimal(trade.text(R.id.perpetual_market_price))
        val now = StandIn.state.price(btc, System.currentTimeMillis())
        assertTrue("$shown vs $now", (shown - now).abs() < now.multiply(BigDecimal("0.005")))
        assertEquals("BTCUSDT", trade.text(R.id.perpetual_market_name))
        assertEquals("5000.0000", trade.text(R.id.perpetual_clear_currency))
    }

    // Job 59: a market buy with take-profit and stop-loss, confirmed in PlaceAnOrderDialog, opens a
    // long position on the server with both stop orders, and the positions tab lists it.
    @Test
    fun marketBuyWithTakeProfitAndStopLoss() {
        val trade = openTrade()
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setText("2")
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setText("33000")
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).setText("27000")
        tap(trade.requireView().findViewById(R.id.perpetual_order_btn))
        val dialog = waitFor { trade.placeAnOrderDialog?.view }
        assertEquals("2Sheet", dialog.findViewById<android.widget.TextView>(R.id.dialog_place_anorder_num).text.toString())
        tap(dialog.findViewById(R.id.dialog_place_anorder_confirm_btn))
        val position = waitFor { demo.positions.firstOrNull() }
        assertEquals("BTCUSDTPERP" to "2", position.instrumentId to position.direction)
        assertEquals("2", position.position)
        assertEquals(listOf(1 to 33000.0, 2 to 27000.0), demo.stopOrders.map { it.triggerOrderType to it.stopPrice })
        waitFor { trade.requireView().findViewById<RecyclerView>(R.id.recyclerView).takeIf { it.adapter?.itemCount == 1 } }
        assertEquals("Order placed", toast())
    }
}
