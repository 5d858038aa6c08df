/*
 * Adds two deposits to StandIn's state, one with 3 confirmations, and checks that the wallet rose
 * by their sum. It then opens the deposit history from ExportCoinActivity in CHARGING mode. The
 * newest deposit must come first, each with its state label.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.deposit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

/** The deposit history opened from the deposit screen, with each deposit's confirmations. */
class AssetCoinOpInRecordsActivityTest : AssetScreenTest() {

    @Test
    fun depositsAreListedNewestFirstWithTheirState() {
        val before = wallet()
        StandIn.state.deposit(demo, "ERC20", BigDecimal("500"), confirmations = 3)
        StandIn.state.deposit(demo, "TRC20", BigDecimal("80"))
        // 500 plus 80 is credited at once, even for the deposit still waiting on confirmations.
        assertAmount(before + BigDecimal(580), wallet())
        val deposit = start(ExportCoinActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            ExportCoinActivity::class.java).putExtra("PAGE_FLAG", "CHARGING"))
        deposit.tap(R.id.export_title_charging_withdraw_to_list_layout)
        val list = next(deposit, AssetCoinOpInRecordsActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recycleView).rows(2, R.id.parent_layout)
        // The TRC20 deposit, added last, heads the list as done. The ERC20 deposit, given
        // confirmations = 3, shows as waiting for confirmation.
        assertEquals(listOf("80.0000" to list.getString(R.string.labelDone), "500.0000" to list.getString(R.string.labelWatingConfirming)),
            rows.take(2).map { it.findViewById<TextView>(R.id.item_trans_records_amount_tv).text.toString() to
                it.findViewById<TextView>(R.id.item_trans_records_state_tv).text.toString() })
    }
}
