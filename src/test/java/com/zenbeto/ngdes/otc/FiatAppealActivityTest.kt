package com.zenbeto.ngdes.otc

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.dialogs.confirm.CancelAppealConfirmDialog
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** From a paid order's page the buyer appeals with a reason, then withdraws the appeal. */
class FiatAppealActivityTest : FiatTestBase() {

    @Test
    fun anAppealIsFiledFromTheOrderAndWithdrawn() {
        val o = book.place(trader, book.ad("1001")!!, BigDecimal("50"), BigDecimal("356.00"))
        // Marks the order paid to the first account it offers, so it reaches "Waiting for
        // release".
        book.paid(o, book.payTo(o)[0])
        // The detail page is built by hand with its component set, so the controller can pause and
        // resume it later.
        val detail = Robolectric.buildActivity(FiatOrderRecordDetailActivity::class.java, detailIntent(o)
            .setClassName("com.zenbeto.ngdes", FiatOrderRecordDetailActivity::class.java.name)).setup()
        val page = detail.get()
        // The status text confirms the paid order has loaded before the appeal button is used.
        waitFor { page.findViewById<TextView>(R.id.textViewStatus).text.takeIf { it == "Waiting for release" } }

        tap(page.findViewById<Button>(R.id.buttonAppealBuy))
        val appeal = open(FiatAppealActivity::class.java, next(page))
        val submit = appeal.findViewById<Button>(R.id.buttonSubmit)
        tap(appeal.findViewById<TextView>(R.id.textViewChooseReason))
        val reasons = shown<SingleChoiceDialog> { appeal.supportFragmentManager }
        // The first reason in the list is chosen.
        waitFor { reasons.requireView().findViewById<RecyclerView>(R.id.recycleView).getChildAt(0) }.performClick()
        // idle(100) lets the click settle before Submit's state is read.
        idle(100)
        // A chosen reason alone must not enable Submit; the reason text is needed too.
        assertEquals(false, submit.isEnabled)
        appeal.findViewById<EditText>(R.id.editTextReason).setText("Paid but no coins yet")
        tap(submit)

        waitFor { appeal.isFinishing.takeIf { it } }
        // single() fails unless the appeal created exactly one ticket.
        val ticket = o.tickets.single()
        // "01" is the type stored for the first reason, and the ticket must start out not
        // cancelled.
        assertEquals(listOf("01", "Paid but no coins yet", false), listOf(ticket.type, ticket.comment, ticket.cancelled))

        // Back on the order's page, which reloads on resume, the appeal can be withdrawn.
        detail.pause().resume()
        // The withdraw button appears only once the reloaded order shows the open appeal.
        val withdraw = waitFor { page.findViewById<Button>(R.id.buttonCancelAppeal).takeIf { it.visibility == View.VISIBLE } }
        tap(withdraw)
        tap(shown<CancelAppealConfirmDialog> { page.supportFragmentManager }.requireView().findViewById(R.id.buttonConfirm))

        // The ticket read earlier is the record checked, so the cancel must change it in place.
        waitFor { ticket.cancelled.takeIf { it } }
        waitFor { withdraw.visibility.takeIf { it == View.GONE } }
        // Withdrawing must also clear the order's appealing flag.
        assertTrue(!o.appealing)
    }
}
