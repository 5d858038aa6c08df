package com.zenbeto.ngdes.dialogs

import android.widget.EditText
import android.widget.TextView
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.ui.fragment.MyPositionFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class StopProfitOrLossDialogNewTest : PerpetualTestBase() {

    // A take-profit for part of a long, set from its row in StopProfitOrLossDialogNew, is
    // placed on the server, and the row then shows it.
    @Test
    fun setsATakeProfitOnAPosition() {
        hold("0", 4)
        val trade = openTrade()
        val rows = trade.page<MyPositionFragment>().rows(1)
        tap(rows.row(0).findViewById(R.id.perpetual_item_stop_price_profit_btn))
        val dialog = waitFor { trade.childFragmentManager.fragments.filterIsInstance<StopProfitOrLossDialogNew>().firstOrNull()?.view }
        // The volume of 3 is below the position's 4 sheets, so this covers a partial take-profit.
        dialog.findViewById<EditText>(R.id.spol_price_et).setText("33000")
        dialog.findViewById<EditText>(R.id.spol_num_et).setText("3")
        tap(dialog.findViewById(R.id.spol_add_btn))
        val stop = waitFor { demo.stopOrders.firstOrNull() }
        // The lists are compared with equals, so the element types must match as well: Int for
        // both types, Double for the price and Long for the volume.
        assertEquals(listOf(1, 1, 33000.0, 3L), listOf(stop.triggerOrderType, stop.triggerType, stop.stopPrice, stop.triggerVolume))
        // The row shows the first queued take-profit as price/volume, with the price printed in
        // Double form.
        waitFor { rows.row(0).findViewById<TextView>(R.id.perpetual_item_profit_queue_first_price).text.takeIf { it == "33000.0/3" } }
    }
}
