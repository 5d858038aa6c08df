package com.zenbeto.ngdes.dialogs

import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.ui.fragment.MyPositionFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class StopProfitOrStopLossListDialogTest : PerpetualTestBase() {

    // A position's take-profit list (StopProfitOrStopLossListDialog) shows its orders; one
    // is cancelled on the server from there.
    @Test
    fun listsAPositionsTakeProfitsAndCancelsOne() {
        hold("0", 4)
        // The pairs are 33000 for 1 sheet and 34000 for 2 sheets, together within the 4-sheet
        // position.
        for ((price, volume) in listOf("33000" to "1", "34000" to "2")) {
            // An empty stopLossPrice makes each call a take-profit only.
            serverCall("tradebff/stopOrder/v1/ext/applyStopOrder", mapOf("instrumentId" to "BTCUSDTPERP", "stopProfitPrice" to price,
                "stopLossPrice" to "", "direction" to "0", "triggerType" to "1", "triggerVolume" to volume, "triggerOrderType" to "1"))
        }
        val trade = openTrade()
        val rows = trade.page<MyPositionFragment>().rows(1)
        tap(rows.row(0).findViewById(R.id.perpetual_item_stop_profit_seting_layout))
        val dialog = waitFor { trade.childFragmentManager.fragments.filterIsInstance<StopProfitOrStopLossListDialog>().firstOrNull()?.view }
        // Waits until both orders are in the list's adapter.
        val list = waitFor { dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.sooslld_recyclerView).takeIf { it.adapter?.itemCount == 2 } }
        // The second row is expected to be the 34000 order, so the list must keep the order of
        // placement.
        tap(list.row(1).findViewById(R.id.item_sposlla_item_cancel))
        waitFor { demo.stopOrders.takeIf { it.size == 1 } }
        // A delta of 0.0 demands exactly 33000.0.
        assertEquals(33000.0, demo.stopOrders[0].stopPrice, 0.0)
    }
}
