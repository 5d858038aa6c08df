package com.zenbeto.ngdes.dialogs

import android.widget.EditText
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import org.junit.Assert.assertEquals
import org.junit.Test

class SetingLeverDialogTest : PerpetualTestBase() {

    // Leverage chosen in SetingLeverDialog and confirmed is set on the server for the
    // contract, and the order panel shows it.
    @Test
    fun setsTheContractsLeverage() {
        val trade = openTrade()
        // 20X is shown before any change; the dialog opens with the same number.
        assertEquals("20X", trade.text(R.id.perpetual_order_leverage_num))
        tap(trade.requireView().findViewById(R.id.perpetual_order_leverage_layout))
        // The dialog lives in the trade fragment's child fragment manager and has no view until
        // shown, so the lookup is retried.
        val dialog = waitFor { trade.childFragmentManager.fragments.filterIsInstance<SetingLeverDialog>().firstOrNull()?.view }
        assertEquals("20", dialog.findViewById<EditText>(R.id.dialog_lever_et).text.toString())
        dialog.findViewById<EditText>(R.id.dialog_lever_et).setText("50")
        tap(dialog.findViewById(R.id.dialog_lever_confirm_btn))
        trade.confirm()
        waitFor { demo.levers["BTCUSDTPERP"]?.takeIf { it == 50 } }
        waitFor { trade.text(R.id.perpetual_order_leverage_num).takeIf { it == "50X" } }
        // A success must also dismiss the dialog, which shows as no SetingLeverDialog being left
        // among the child fragments.
        waitFor { trade.childFragmentManager.fragments.filterIsInstance<SetingLeverDialog>().takeIf { it.isEmpty() } }
    }

    // A server refusal (an open order on the contract) is shown as its message; nothing changes.
    @Test
    fun serverRefusalIsShown() {
        limitOrder("0", 1, "25000")
        val trade = openTrade()
        tap(trade.requireView().findViewById(R.id.perpetual_order_leverage_layout))
        val dialog = waitFor { trade.childFragmentManager.fragments.filterIsInstance<SetingLeverDialog>().firstOrNull()?.view }
        dialog.findViewById<EditText>(R.id.dialog_lever_et).setText("50")
        tap(dialog.findViewById(R.id.dialog_lever_confirm_btn))
        trade.confirm()
        // The toast must carry the server's message word for word.
        waitFor { toast()?.takeIf { it == "Cancel the open orders of this contract first" } }
        // There must be no entry at all for the contract, not even a stored 20.
        assertEquals(null, demo.levers["BTCUSDTPERP"])
        assertEquals("20X", trade.text(R.id.perpetual_order_leverage_num))
    }
}
