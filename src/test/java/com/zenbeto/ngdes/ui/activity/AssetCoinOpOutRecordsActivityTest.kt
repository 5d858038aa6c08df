/*
 * Requests a withdrawal of 60 and checks that the wallet drops by that amount at once. It opens
 * the withdrawal history from ExportCoinActivity in WITHDRAW mode and cancels the first row while
 * it waits for authorization. Then it checks the row, the status in the state's record and the
 * restored wallet.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

/** The withdrawal history opened from the withdraw screen, and cancelling a withdrawal waiting for authorization. */
class AssetCoinOpOutRecordsActivityTest : AssetScreenTest() {

    @Test
    fun pendingWithdrawalIsCancelledFromTheList() {
        val before = wallet()
        // requestWithdrawal returns the business number, which later finds this request's record
        // in the state.
        val no = requestWithdrawal("60", "2")
        assertAmount(before - BigDecimal(60), wallet())
        val withdraw = start(ExportCoinActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            ExportCoinActivity::class.java).putExtra("PAGE_FLAG", "WITHDRAW"))
        withdraw.tap(R.id.export_title_charging_withdraw_to_list_layout)
        val list = next(withdraw, AssetCoinOpOutRecordsActivity::class.java)
        val row = list.findViewById<RecyclerView>(R.id.recycleView).rows(id = R.id.parent_layout)[0]
        assertEquals(list.getString(R.string.labelWatingForAuthorizing), row.findViewById<TextView>(R.id.item_trans_records_state_tv).text)
        row.findViewById<TextView>(R.id.item_trans_cancel).tap()

        // Looks the first row up again on each poll rather than reusing row, until its state reads
        // as cancelled.
        waitFor { list.findViewById<RecyclerView>(R.id.recycleView).rows(id = R.id.parent_layout)[0].findViewById<TextView>(R.id.item_trans_records_state_tv)
            .text.toString().takeIf { it == list.getString(R.string.labelFiatCancelled) } }
        assertEquals("8", StandIn.state.assets.withdrawals.first { it["businessNo"] == no }["status"])
        // The refund must bring the wallet back to exactly its starting value.
        assertAmount(before, wallet())
    }
}
