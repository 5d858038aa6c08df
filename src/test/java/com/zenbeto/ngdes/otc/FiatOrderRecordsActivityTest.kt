/*
 * Checks the order history screen against orders placed directly in the book. The first test
 * reaches the screen the way a user does, from the fiat tab's menu, then checks the row order, the
 * direction filter and opening a row. The second test opens the screen directly and checks that an
 * order past its payment window is shown as timed out. Rows are read as pairs of direction text
 * and status text.
 */
package com.zenbeto.ngdes.otc

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.standin.OtcBook
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test

/** The fiat tab's menu opens the order history, which lists the user's orders and filters them. */
class FiatOrderRecordsActivityTest : FiatTestBase() {

    @Test
    fun theHistoryListsTheOrdersNewestFirstAndFiltersBySide() {
        val now = System.currentTimeMillis()
        // The three orders are placed 3, 2 and 1 seconds ago and end done, cancelled and unpaid.
        // Newest first therefore lists the unpaid buy, then the cancelled sale, then the done buy.
        val done = book.place(trader, book.ad("1001")!!, BigDecimal("10"), BigDecimal("71.20"), now - 3000)
        book.paid(done, book.payTo(done)[0])
        book.release(done)
        val sold = book.place(trader, book.ad("1003")!!, BigDecimal("20"), BigDecimal("141.00"), now - 2000)
        book.cancel(sold)
        val open = book.place(trader, book.ad("1002")!!, BigDecimal("70"), BigDecimal("500.50"), now - 1000)

        val main = fiatTab()
        val fiat = main.supportFragmentManager.fragments.filterIsInstance<FiatFragment>().first()
        tap(fiat.requireView().findViewById(R.id.fiatImageViewMore))
        val menu = shown<SingleChoiceDialog> { fiat.childFragmentManager }
        // The menu's first row opens the history; the activity it starts is then built from that
        // intent.
        waitFor { menu.requireView().findViewById<RecyclerView>(R.id.recycleView).getChildAt(0) }.performClick()
        val records = open(FiatOrderRecordsActivity::class.java, next(main))

        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // waitFor retries until all three rows are bound.
        assertEquals(listOf("Buy fiat" to "Waiting for payment", "Sell fiat" to "Cancelled", "Buy fiat" to "Done"),
            waitFor { shown(list).takeIf { it.size == 3 } })

        tap(records.findViewById(R.id.common_title_menu))
        val filter = shown<FiatOrderRecordsFilterDialog> { records.supportFragmentManager }.requireView()
        // Choosing Sell and confirming leaves only the cancelled sale.
        tap(filter.findViewById(R.id.textViewDirectionSell))
        tap(filter.findViewById<Button>(R.id.buttonConfirm))
        assertEquals(listOf("Sell fiat" to "Cancelled"), waitFor { shown(list).takeIf { it.size == 1 } })

        // Tapping the remaining row starts the detail screen with that order's id; -1 is read only
        // if the extra is absent.
        tap(rows(list, R.id.textViewStatus)[0])
        assertEquals(sold.id, next(records).getLongExtra(FiatOrderRecordDetailActivity.EXTRA_ORDER_ID, -1))
        // The unpaid buy is still status "0", so listing and filtering change no order.
        assertEquals("0", open.status)
    }

    /** An order left unpaid past its payment window times out: the ad gets its volume back, and the Timeout filter lists it. */
    @Test
    fun anUnpaidOrderTimesOutAndTheTimeoutFilterListsIt() {
        val ad = book.ad("1002")!!
        val left = ad.volume
        // Placed EXPIRE plus one second in the past, so its payment window has already closed when
        // the history loads; the second order is fresh and stays open.
        val late = book.place(trader, ad, BigDecimal("70"), BigDecimal("500.50"), System.currentTimeMillis() - OtcBook.EXPIRE - 1000)
        book.place(trader, book.ad("1001")!!, BigDecimal("10"), BigDecimal("71.20"))

        val records = open(FiatOrderRecordsActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // Both orders are listed before filtering, the late one included.
        waitFor { shown(list).takeIf { it.size == 2 } }
        tap(records.findViewById(R.id.common_title_menu))
        val filter = shown<FiatOrderRecordsFilterDialog> { records.supportFragmentManager }.requireView()
        tap(filter.findViewById(R.id.textViewStateTimeOut))
        tap(filter.findViewById<Button>(R.id.buttonConfirm))
        assertEquals(listOf("Buy fiat" to "Timed out"), waitFor { shown(list).takeIf { it.size == 1 } })
        // The timed-out order has status "8", and the ad's volume is back to its value from before
        // the order.
        assertEquals(listOf("8", left), listOf(late.status, ad.volume))
    }

    /**
     * Each row that has a status view becomes a pair of its direction and status texts, in screen
     * order.
     */
    private fun shown(list: RecyclerView) = rows(list, R.id.textViewStatus).map {
        it.findViewById<TextView>(R.id.textViewDirection).text.toString() to it.findViewById<TextView>(R.id.textViewStatus).text.toString()
    }
}
