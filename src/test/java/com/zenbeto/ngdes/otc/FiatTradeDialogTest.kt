/*
 * Runs the trade flow from the fiat tab's ad lists. An ad row is found by its price text, and its
 * trade button opens either the trade dialog or a blocking prompt. The outcome is read from the
 * book's orders, the trader's fiat balance and the next activity the main screen starts. A buy
 * goes straight through the trade dialog; a sale passes a warning dialog before it and the fund
 * password dialog after it.
 */
package com.zenbeto.ngdes.otc

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.GoSettingDialog
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import com.zenbeto.ngdes.withAnotherCoinFirst
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Buying and selling USDT from an ad on the fiat tab places an order and opens it;
 * an order in progress is offered instead; a sale needs a payment method switched on and is refused
 * beyond what the fiat account holds.
 */
class FiatTradeDialogTest : FiatTestBase() {

    @Test
    fun buyingFromAnAdPlacesTheOrderAndOpensIt() {
        val main = fiatTab()
        // Direction 1 is the buy side's list.
        val list = adList(main, 1)
        tapTrade(list, "7.12 CNY")

        val dialog = shown<FiatTradeDialog> { list.childFragmentManager }.requireView()
        assertEquals("Buy fiat", dialog.findViewById<TextView>(R.id.textViewTitle).text)
        dialog.findViewById<EditText>(R.id.editMoney).setText("712")
        // Typing 712 CNY at the row's 7.12 price fills in 100 coins, shown with four decimals.
        assertEquals("100.0000", dialog.findViewById<TextView>(R.id.textViewAmount).text)
        tap(dialog.findViewById(R.id.buttonTrade))

        val o = order()
        // The new order is a buy of 100.0000 for 712.00 at status "0", unpaid.
        assertEquals(listOf(true, BigDecimal("100.0000"), BigDecimal("712.00"), "0"), listOf(o.buy, o.volume, o.turnover, o.status))
        // The trade screen opens the detail page for the order just made.
        assertEquals(o.id, detailOpened(main))
    }

    @Test
    fun sellingWarnsFirstAndTakesTheFundPassword() {
        val main = fiatTab()
        // Tapping the Sell text switches the tab to the sell side, whose list has direction 0.
        tap(find(main) { it is TextView && it.text == "Sell" })
        val list = adList(main, 0)
        tapTrade(list, "7.05 CNY")

        // A sale shows a warning first; the trade dialog comes only after Continue.
        tap(shown<FiatTradeWarningDialog> { list.childFragmentManager }.requireView().findViewById(R.id.buttonContinue))
        val dialog = shown<FiatTradeDialog> { list.childFragmentManager }.requireView()
        assertEquals("Sell fiat", dialog.findViewById<TextView>(R.id.textViewTitle).text)
        dialog.findViewById<EditText>(R.id.editMoney).setText("705")
        tap(dialog.findViewById(R.id.buttonTrade))

        val verify = shown<VerifyOfPassDialog> { list.childFragmentManager }.requireView()
        verify.findViewById<EditText>(R.id.security_password_et).setText(FUND_PASSWORD)
        tap(verify.findViewById<Button>(R.id.security_confirm_bt))

        val o = order()
        // 705 CNY at 7.05 makes 100.0000 coins, and the order is a sale.
        assertEquals(listOf(false, BigDecimal("100.0000"), BigDecimal("705.00")), listOf(o.buy, o.volume, o.turnover))
        // The coins sold are held from the fiat account.
        assertEquals(BigDecimal("900.0000"), trader.balance("otc"))
        assertEquals(o.id, detailOpened(main))
    }

    @Test
    fun saleIsCheckedAgainstTheFiatAccountsUsdtWhenAnotherCoinComesFirst() {
        // The test passes only if the fund password dialog appears. That shows the 100-coin sale
        // passed the balance check against the fiat account's 1000 USDT.
        trader.withAnotherCoinFirst("otc") {
            val main = fiatTab()
            tap(find(main) { it is TextView && it.text == "Sell" })
            val list = adList(main, 0)
            tapTrade(list, "7.05 CNY")
            tap(shown<FiatTradeWarningDialog> { list.childFragmentManager }.requireView().findViewById(R.id.buttonContinue))
            val dialog = shown<FiatTradeDialog> { list.childFragmentManager }.requireView()
            dialog.findViewById<EditText>(R.id.editMoney).setText("705")
            tap(dialog.findViewById(R.id.buttonTrade))
            shown<VerifyOfPassDialog> { list.childFragmentManager }
        }
    }

    @Test
    fun anOrderInProgressIsOfferedInsteadOfANewOne() {
        // An unpaid order already open for the trader; 500.50 CNY for 70 coins is 7.15 a coin.
        val open = book.place(trader, book.ad("1002")!!, BigDecimal("70"), BigDecimal("500.50"))
        val main = fiatTab()
        val list = adList(main, 1)
        tapTrade(list, "7.12 CNY")

        // Instead of the trade dialog, a prompt offers the open order.
        val offer = shown<GoSettingDialog> { list.childFragmentManager }.requireView()
        assertEquals("You have an order in progress", offer.findViewById<TextView>(R.id.setting_title).text)
        tap(offer.findViewById(R.id.buttonOk))
        assertEquals(open.id, detailOpened(main))
        // No second order was placed: the trader still has only the open one.
        assertEquals(listOf(open), book.orders.filter { it.account == trader })
    }

    @Test
    fun sellingMoreThanTheFiatAccountHoldsIsRefused() {
        // Leaves 50 USDT, while 705 CNY at 7.05 needs 100.
        trader.balances["otc"]!!["USDT"] = BigDecimal("50")
        val main = fiatTab()
        tap(find(main) { it is TextView && it.text == "Sell" })
        val list = adList(main, 0)
        tapTrade(list, "7.05 CNY")
        tap(shown<FiatTradeWarningDialog> { list.childFragmentManager }.requireView().findViewById(R.id.buttonContinue))
        val dialog = shown<FiatTradeDialog> { list.childFragmentManager }.requireView()
        dialog.findViewById<EditText>(R.id.editMoney).setText("705")
        tap(dialog.findViewById(R.id.buttonTrade))

        // The refusal comes as a toast, and the book holds no order for the trader.
        waitToast("Not enough coins to sell")
        assertEquals(emptyList<Any>(), book.orders.filter { it.account == trader })
    }

    @Test
    fun sellingNeedsAPaymentMethodSwitchedOn() {
        // Status "0" switches off the trader's only bank card, set up in the base class.
        book.methodOf(trader.clientId, "0")!!.status = "0"
        val main = fiatTab()
        tap(find(main) { it is TextView && it.text == "Sell" })
        val list = adList(main, 0)
        tapTrade(list, "7.05 CNY")

        val ask = shown<GoSettingDialog> { list.childFragmentManager }.requireView()
        assertEquals("Turn on the payment method", ask.findViewById<TextView>(R.id.setting_title).text)
        tap(ask.findViewById(R.id.buttonOk))
        // OK starts the payments screen.
        assertEquals(PaymentsActivity::class.java.name, waitFor { shadowOf(main).nextStartedActivity }.component?.className)
        // The sell warning never appears, so the method check runs before it.
        assertEquals(emptyList<Any>(), list.childFragmentManager.fragments.filterIsInstance<FiatTradeWarningDialog>())
    }

    /**
     * Waits for a row that has a trade button and shows exactly the given price text, then taps
     * that row's button.
     */
    private fun tapTrade(list: FiatOrderListFragment, price: String) {
        val rv = list.requireView().findViewById<RecyclerView>(R.id.recycleView)
        val row = waitFor { rows(rv, R.id.buttonTrade).firstOrNull { it.findViewById<TextView>(R.id.textViewPrice).text == price } }
        tap(row.findViewById(R.id.buttonTrade))
    }

    /**
     * Skips other started activities until one is the detail page, then returns the order id it
     * carries, or -1 if the extra is absent.
     */
    private fun detailOpened(main: NewMainActivity): Long {
        val intent = waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == FiatOrderRecordDetailActivity::class.java.name } }
        return intent.getLongExtra(FiatOrderRecordDetailActivity.EXTRA_ORDER_ID, -1)
    }

    /**
     * Returns the first view under the window's root that matches, searching depth first; first
     * throws if no view matches.
     */
    private fun find(main: NewMainActivity, match: (View) -> Boolean): View =
        main.window.decorView.let { root -> all(root).first(match) }

    /**
     * The view itself, then each child's subtree in child order, built lazily.
     */
    private fun all(v: View): Sequence<View> = sequenceOf(v) +
        ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())
}
