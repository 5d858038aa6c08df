/*
 * Drives the order detail screen through three paths: the buyer pays, the seller releases and the
 * buyer cancels. Each path starts from an order placed straight in the book and opened by its id
 * through detailIntent. Each step is checked twice, once by the status text the page shows and
 * once by the order's own status code, so the screen and the book must agree.
 */
package com.zenbeto.ngdes.otc

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.ConfirmOfTradeReleaseDialog
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test

/** An order's page marks a purchase paid, releases the coins of a sale, cancels a purchase. */
class FiatOrderRecordDetailActivityTest : FiatTestBase() {

    @Test
    fun theBuyerConfirmsPaymentWithTheSellersFirstMethod() {
        // 712.00 CNY for 100 coins is a price of 7.12; the order starts unpaid, so the page opens
        // at the pay step.
        val o = book.place(trader, book.ad("1001")!!, BigDecimal("100"), BigDecimal("712.00"))
        val page = open(FiatOrderRecordDetailActivity::class.java, detailIntent(o))
        status(page, "Waiting for payment")
        // The seller's methods the ad takes are offered; the first is chosen.
        val first = book.payTo(o)[0]
        // Waits until the account of the seller's first method is on screen, which shows that the
        // page has loaded the methods and picked index 0.
        waitFor { page.findViewById<TextView>(R.id.textViewSellerAccount).text.takeIf { it == first.account } }

        tap(page.findViewById<Button>(R.id.buttonPay))
        val confirm = shown<ConfirmOfTradeReleaseDialog> { page.supportFragmentManager }.requireView()
        // The confirm dialog shows the order's turnover, 712.00, followed by the currency.
        assertEquals("712.00 CNY", confirm.findViewById<TextView>(R.id.confirm_amount).text.toString())
        tap(confirm.findViewById(R.id.buttonConfirm))

        // Paying records the chosen method on the order and moves it to status "1", shown as
        // waiting for release; the buyer can then appeal.
        assertEquals(first, waitFor { o.payment })
        assertEquals("1", o.status)
        status(page, "Waiting for release")
        assertEquals(View.VISIBLE, page.findViewById<Button>(R.id.buttonAppealBuy).visibility)
    }

    @Test
    fun theSellerReleasesAPaidOrderWithTheFundPassword() {
        // Here the trader is the seller. The order is marked paid to the trader's own bank card
        // (method type "0"), so the page opens at the release step.
        val o = book.place(trader, book.ad("1003")!!, BigDecimal("100"), BigDecimal("705.00"))
        book.paid(o, book.methodOf(trader.clientId, "0")!!)
        val page = open(FiatOrderRecordDetailActivity::class.java, detailIntent(o))
        status(page, "Waiting for release")

        tap(page.findViewById<Button>(R.id.buttonRelease))
        tap(shown<ConfirmOfTradeReleaseDialog> { page.supportFragmentManager }.requireView().findViewById(R.id.buttonConfirm))
        // Release takes two confirmations in order: first the trade confirm dialog, then the fund
        // password dialog, which must be filled in before its button is tapped.
        val verify = shown<VerifyOfPassDialog> { page.supportFragmentManager }.requireView()
        verify.findViewById<EditText>(R.id.security_password_et).setText(FUND_PASSWORD)
        tap(verify.findViewById<Button>(R.id.security_confirm_bt))

        status(page, "Done")
        // Status "2" is the code behind Done.
        assertEquals("2", o.status)
    }

    @Test
    fun theBuyerCancelsAfterTickingNotPaid() {
        val ad = book.ad("1002")!!
        // Keeps the ad's volume from before the order, to check that cancelling hands it back.
        val left = ad.volume
        val o = book.place(trader, ad, BigDecimal("100"), BigDecimal("715.00"))
        val page = open(FiatOrderRecordDetailActivity::class.java, detailIntent(o))
        status(page, "Waiting for payment")

        tap(page.findViewById<Button>(R.id.buttonCancel))
        val warning = shown<FiatOrderRecordCancelWarningDialog> { page.supportFragmentManager }.requireView()
        // The warning's OK button stays disabled until the not-paid box is ticked.
        assertEquals(false, warning.findViewById<Button>(R.id.buttonOk).isEnabled)
        warning.findViewById<CheckBox>(R.id.checkBoxConfirmNotPaid).isChecked = true
        tap(warning.findViewById(R.id.buttonOk))

        status(page, "Cancelled")
        // Cancelled is status "9", and the ad's volume is back to what it was before the order.
        assertEquals(listOf("9", left), listOf(o.status, ad.volume))
    }

    /**
     * Waits, up to the base class's time limit, until the status text equals the given one
     * exactly; a page stuck on another status fails with a timeout.
     */
    private fun status(page: FiatOrderRecordDetailActivity, text: String) =
        waitFor { page.findViewById<TextView>(R.id.textViewStatus).text.takeIf { it == text } }
}
