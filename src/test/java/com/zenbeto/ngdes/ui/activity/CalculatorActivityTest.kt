package com.zenbeto.ngdes.ui.activity

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.ui.fragment.CalculatorProfitAndLossFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CalculatorActivityTest : PerpetualTestBase() {

    // Job 69: the trade panel's menu opens the calculator for the chosen contract; its
    // profit-and-loss page works out margin, profit and return with that contract's multiplier
    // (EOS: 10 contracts' worth each).
    @Test
    fun profitAndLossOfAnEosTrade() {
        GlobalValue.selectMarketId = "EOSUSDTPERP"
        val trade = openTrade()
        tap(trade.requireView().findViewById(R.id.perpetual_top_calculator))
        val menu = waitFor { trade.childFragmentManager.fragments.filterIsInstance<SingleChoiceDialog>().firstOrNull()?.view }
        tap(menu.findViewById<RecyclerView>(R.id.recycleView).row(1))
        val intent = waitFor { shadowOf(trade.requireActivity()).nextStartedActivity }
        val calculator = Robolectric.buildActivity(CalculatorActivity::class.java, intent).setup().also { screens.add(it) }.get()
        assertEquals("EOSUSDT", calculator.text(R.id.calculator_title_right_tv))
        val page = waitFor { calculator.supportFragmentManager.fragments.filterIsInstance<CalculatorProfitAndLossFragment>().firstOrNull()?.view }
        for ((id, value) in listOf(R.id.profit_and_loss_lever to "10", R.id.profit_and_start_price to "0.75",
                R.id.profit_and_close_price to "1", R.id.profit_and_start_num to "100")) {
            page.findViewById<EditText>(id).setText(value)
        }
        tap(page.findViewById(R.id.profit_and_loss_calculation_btn))
        fun text(id: Int) = page.findViewById<android.widget.TextView>(id).text.toString()
        assertEquals(listOf("75.0000", "250.0000", "333.33%"),
            listOf(text(R.id.profit_and_bond), text(R.id.profit_and_profit_and_loss_num), text(R.id.profit_and_rate_of_return)))
    }
}
