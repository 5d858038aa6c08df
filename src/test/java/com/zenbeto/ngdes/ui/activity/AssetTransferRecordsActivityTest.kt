/*
 * Checks that a transfer created straight through HttpService's API shows in the wallet-transfer
 * screen's records list as waiting for authorization, and that it can be cancelled there. The
 * transfer is made first. Then the wallet-transfer activity is started with WALLET as source, and
 * its records title opens the list. The first row's state, amount and cancel button are used.
 * After the cancel, the test waits for the row's state text to change, then checks the stored
 * status and that the wallet is back to its starting amount.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

/** The transfer history of the wallet-transfer screen, and cancelling a transfer waiting for authorization. */
class AssetTransferRecordsActivityTest : AssetScreenTest() {

    @Test
    fun pendingTransferToFiatIsCancelledFromTheList() {
        val before = wallet()
        // blockingGet() waits for the call, so data holds the new record id before any screen
        // opens; the id later picks this record out of StandIn's transfers.
        val id = HttpService.mHttpApi.transferWalletConfirm(mapOf("fromAccountName" to "1", "toAccountName" to "4",
            "amount" to "40", "coinType" to "USDT")).blockingGet().data
        // The 40 leaves the wallet when the transfer is created, e.g. 1000 becomes 960.
        assertAmount(before - BigDecimal(40), wallet())
        val transfer = start(AssetTransferWalletActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            AssetTransferWalletActivity::class.java).putExtra("EXTRA_SOURCE", TransferAccountType.WALLET))
        transfer.tap(R.id.common_title_records)
        val records = next(transfer, AssetTransferRecordsActivity::class.java)
        // The new transfer is expected as the first row of the list.
        val row = records.findViewById<RecyclerView>(R.id.recycleView).rows(id = R.id.parent_layout)[0]
        assertEquals(records.getString(R.string.labelWatingForAuthorizing), row.findViewById<TextView>(R.id.item_trans_records_state_tv).text)
        // The amount shows with four places: 40 becomes "40.0000".
        assertEquals("40.0000", row.findViewById<TextView>(R.id.item_trans_records_amount_tv).text)
        row.findViewById<TextView>(R.id.item_trans_cancel).tap()

        // The row is looked up again on each poll, so the check reads whichever view the list
        // shows after the cancel.
        waitFor { records.findViewById<RecyclerView>(R.id.recycleView).rows(id = R.id.parent_layout)[0].findViewById<TextView>(R.id.item_trans_records_state_tv)
            .text.toString().takeIf { it == records.getString(R.string.labelFiatCancelled) } }
        assertEquals("4", StandIn.state.assets.transfers.first { it["recordId"] == id }["status"])
        // Cancelling gives the 40 back, so the wallet equals its value before the transfer.
        assertAmount(before, wallet())
    }
}
