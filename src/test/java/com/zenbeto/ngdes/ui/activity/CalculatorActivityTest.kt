package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.ui.fragment.CalculatorCloseAPositionPriceFragment
import com.zenbeto.ngdes.ui.fragment.CalculatorForceCloseAPositionFragment
import com.zenbeto.ngdes.ui.fragment.CalculatorProfitAndLossFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CalculatorActivityTest : PerpetualTestBase() {

    // The trade panel's menu opens the calculator for the chosen contract; its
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

    /** The calculator as the trade panel starts it for EOS, on page i of its three (a T). */
    private inline fun <reified T : androidx.fragment.app.Fragment> calculatorPage(i: Int): android.view.View {
        val intent = Intent(RuntimeEnvironment.getApplication(), CalculatorActivity::class.java)
            .putExtra(CalculatorActivity.EXTRA_MARKET_ID, "EOSUSDTPERP")
        val calculator = Robolectric.buildActivity(CalculatorActivity::class.java, intent).setup().also { screens.add(it) }.get()
        calculator.findViewById<ViewPager>(R.id.calculator_view_pager).currentItem = i
        return waitFor { calculator.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view }
    }

    private fun android.view.View.fill(vararg values: Pair<Int, String>) =
        values.forEach { (id, value) -> findViewById<EditText>(id).setText(value) }

    // The profit-and-loss page keeps to the chosen contract's leverage cap (EOS 50; the first listed, BTC,
    // has 100) and works the profit out exactly: (2.6 - 2.5) x 1 x 10 is 1, not 0.9999.
    @Test
    fun profitAndLossKeepsTheContractsCapAndExactAmounts() {
        val page = calculatorPage<CalculatorProfitAndLossFragment>(0)
        page.fill(R.id.profit_and_loss_lever to "75", R.id.profit_and_start_price to "2.5",
            R.id.profit_and_close_price to "2.6", R.id.profit_and_start_num to "1")
        tap(page.findViewById(R.id.profit_and_loss_calculation_btn))
        assertEquals("50", page.findViewById<EditText>(R.id.profit_and_loss_lever).text.toString())
        assertEquals("1.0000", page.findViewById<android.widget.TextView>(R.id.profit_and_profit_and_loss_num).text.toString())
    }

    // The close-price page gives the price at which a long reaches a target profit.
    @Test
    fun closePriceForATargetProfit() {
        val page = calculatorPage<CalculatorCloseAPositionPriceFragment>(1)
        page.fill(R.id.close_a_position_price_start_price to "0.75", R.id.close_a_position_price_start_num to "100",
            R.id.close_a_position_price_available_price to "250")
        tap(page.findViewById(R.id.close_a_position_price_calculation_btn))
        assertEquals("1.0000", page.findViewById<android.widget.TextView>(R.id.close_a_position_price_close_price).text.toString())
    }

    // The liquidation page gives the price at which a long's margin is used up (fees included).
    @Test
    fun liquidationPriceOfALong() {
        val page = calculatorPage<CalculatorForceCloseAPositionFragment>(2)
        page.fill(R.id.force_close_a_position_start_price to "1", R.id.force_close_a_position_start_num to "100",
            R.id.force_close_a_position_target_revenue to "100")
        tap(page.findViewById(R.id.force_close_a_position_calculation_btn))
        // (100 - 1 x 100 x 10) / (100 x 10 x (0.0006 + 0.005 - 1)) = 0.90506..., cut to 4 places
        assertEquals("0.9050", page.findViewById<android.widget.TextView>(R.id.force_close_a_position_force_close).text.toString())
    }
}
