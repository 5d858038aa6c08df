package com.zenbeto.ngdes.dialogs

import android.widget.EditText
import android.widget.TextView
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.ui.fragment.MyPositionFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

class ClosePositionDialogTest : PerpetualTestBase() {

    // Closing part of a long at the market from its row sells that much on the server and
    // books the profit; the row then shows the rest.
    @Test
    fun closesPartOfAPositionAtTheMarket() {
        // The seeded position has 3 sheets, which is what the dialog must show as its quantity.
        hold("0", 3)
        val trade = openTrade()
        val rows = trade.page<MyPositionFragment>().rows(1)
        assertEquals("Close", rows.row(0).findViewById<TextView>(R.id.perpetual_item_close_a_position_btn).text.toString())
        tap(rows.row(0).findViewById(R.id.perpetual_item_close_a_position_btn))
        // cpDialog stays null until the tap has shown the dialog, so waitFor polls until it has a
        // view.
        val dialog = waitFor { trade.cpDialog?.view }
        assertEquals("3Sheet", dialog.findViewById<TextView>(R.id.cp_average_quantity_num).text.toString())
        dialog.findViewById<EditText>(R.id.cp_num_et).setText("1")
        tap(dialog.findViewById(R.id.cp_confirm_btn))
        // Closing 1 of 3 sheets must leave a position of "2".
        waitFor { demo.positions.firstOrNull()?.takeIf { it.position == "2" } }
        val close = StandIn.state.perpetual.history[demo.clientId]!!.first()
        // The account's first history record is taken as this close; for a one-sheet close all
        // three fields must read "1".
        assertEquals(listOf("1", "1", "1"), listOf(close["combOffsetFlag"], close["direction"], close["volumeTraded"]))
        // compareTo is used rather than equals, so a scale difference such as 5000.5 against
        // 5000.50 still counts as equal. The balance must be 5000 plus the booked profit.
        assertEquals(BigDecimal("5000").add(BigDecimal(close["closeProfit"] as String)).compareTo(demo.balance("perpetual")), 0)
        // The row redraws only after the server answers, so its new count is waited for.
        waitFor { rows.row(0).findViewById<TextView>(R.id.perpetual_item_position_num).text.takeIf { it.startsWith("2") } }
    }
}
