/*
 * Opens the detail of a transfer line in the perpetual account's ledger and of a deposit in the
 * deposit history. Each time it taps the first row and compares the detail's fields.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.deposit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

/** The detail of a ledger line and of a deposit. */
class AssetFlowRecordsDetailActivityTest : AssetScreenTest() {

    @Test
    fun ledgerLineDetailShowsAmountStateAndWay() {
        // The transfer leaves the perpetual account, so its ledger line is a debit: -12.5000 USDT,
        // titled Perpetual to Wallet.
        HttpService.mHttpApi.transferWalletConfirm(mapOf("fromAccountName" to "6", "toAccountName" to "1",
            "amount" to "12.5", "coinType" to "USDT")).blockingGet()
        val ledger = start(AssetFlowRecordsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            AssetFlowRecordsActivity::class.java).putExtra("EXTRA_ACCOUNT_TYPE", 1))
        ledger.findViewById<RecyclerView>(R.id.recycleView).rows(id = R.id.parent_layout)[0].findViewById<android.view.View>(R.id.parent_layout).tap()
        val detail = next(ledger, AssetFlowRecordsDetailActivity::class.java)
        // The state field is filled after the screen opens, so the test waits for it before
        // reading all three fields.
        waitFor { detail.text(R.id.asset_flow_records_detail_state_tv).takeIf { it.isNotEmpty() } }
        assertEquals(listOf("-12.5000 USDT", "Done", "Perpetual to Wallet"),
            listOf(R.id.asset_flow_records_detail_title, R.id.asset_flow_records_detail_state_tv, R.id.asset_flow_records_detail_type_tv)
                .map { detail.text(it) })
    }

    @Test
    fun depositDetailShowsChainAndConfirmations() {
        // deposit returns the record it added, whose hash the detail must show as the transaction
        // id; with 4 confirmations the deposit still counts as waiting.
        val rec = StandIn.state.deposit(demo, "TRC20", BigDecimal("75"), confirmations = 4)
        val list = start(AssetCoinOpInRecordsActivity::class.java)
        list.findViewById<RecyclerView>(R.id.recycleView).rows(id = R.id.parent_layout)[0].findViewById<android.view.View>(R.id.parent_layout).tap()
        val detail = next(list, AssetFlowRecordsDetailActivity::class.java)
        // For a deposit, the type field shows the chain name where a ledger line shows the
        // direction of a transfer.
        assertEquals(listOf("+75.0000 USDT", "TRC20", detail.getString(R.string.labelWatingConfirming), rec["hash"]),
            listOf(R.id.asset_flow_records_detail_title, R.id.asset_flow_records_detail_type_tv,
                R.id.asset_flow_records_detail_state_tv, R.id.asset_flow_records_detail_txid_tv).map { detail.text(it) })
        // The Coin row is filled only for savings; elsewhere it stays hidden.
        assertEquals(android.view.View.GONE, detail.findViewById<android.view.View>(R.id.asset_flow_records_detail_cointype).visibility)
    }
}
