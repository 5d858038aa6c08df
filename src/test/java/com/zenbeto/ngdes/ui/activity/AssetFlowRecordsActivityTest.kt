package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.model.service.HttpService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The wallet account's ledger, opened from its row on the Assets tab. */
class AssetFlowRecordsActivityTest : AssetScreenTest() {

    /** The ledger of the account at accountType (0 wallet, 1 perpetual), as its row on the Assets tab opens it. */
    private fun ledger(accountType: Int) = start(AssetFlowRecordsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
        AssetFlowRecordsActivity::class.java).putExtra(AssetFlowRecordsActivity.EXTRA_ACCOUNT_TYPE, accountType))

    @Test
    fun walletLedgerListsTheTransferWithTheBalanceAfter() {
        HttpService.mHttpApi.transferWalletConfirm(mapOf("fromAccountName" to "1", "toAccountName" to "6",
            "amount" to "25", "coinType" to "USDT")).blockingGet()
        val main = assetsTab()
        val pager = main.findViewById<ViewPager>(R.id.perpetual_view_pager)
        (pager.getChildAt(0) as RecyclerView).rows()[0].tap()
        val ledger = next(main, AssetFlowRecordsActivity::class.java)
        val row = ledger.findViewById<RecyclerView>(R.id.recycleView).rows(id = R.id.parent_layout)[0]
        assertEquals(listOf("Transfer out", "-25.0000", wallet().setScale(4).toPlainString()),
            listOf(R.id.item_trans_records_type_tv, R.id.item_trans_records_amount_tv, R.id.item_trans_records_balance_tv)
                .map { row.findViewById<TextView>(it).text.toString() })
    }

    // A withdrawal's row shows all that left the account: the amount sent and the fee; a cancelled one's refund
    // is a line of its own, so the last line's equity is the wallet's.
    @Test
    fun withdrawalRowShowsTheWholeDebitAndACancelItsRefund() {
        requestWithdrawal("33", "2")
        val no = requestWithdrawal("57.25", "2")
        HttpService.mHttpApi.cancelOutCoins(mapOf("businessNo" to no), Header.tokenHeader).blockingGet()
        val ledger = ledger(0)
        val rows = ledger.findViewById<RecyclerView>(R.id.recycleView).rows(3, R.id.parent_layout)
        assertEquals(listOf("57.2500", wallet().setScale(4).toPlainString(), "-33.0000"),
            listOf(rows[0].findViewById<TextView>(R.id.item_trans_records_amount_tv).text.toString(),
                rows[0].findViewById<TextView>(R.id.item_trans_records_balance_tv).text.toString(),
                rows[2].findViewById<TextView>(R.id.item_trans_records_amount_tv).text.toString()))
    }

    @Test
    fun filterWithNoRecordsClearsTheRows() {
        HttpService.mHttpApi.transferWalletConfirm(mapOf("fromAccountName" to "1", "toAccountName" to "6",
            "amount" to "5", "coinType" to "USDT")).blockingGet()
        val ledger = ledger(1)
        val list = ledger.findViewById<RecyclerView>(R.id.recycleView)
        list.rows(id = R.id.parent_layout)
        ledger.tap(R.id.common_title_menu)
        // "Open long": the stand-in writes no trades into the perpetual ledger.
        ledger.dialog(SingleChoiceDialog::class.java).requireView().findViewById<RecyclerView>(R.id.recycleView).rows()[3].tap()
        waitFor { (ledger.findViewById<android.view.ViewGroup>(R.id.layoutParent).getChildAt(0) as? TextView)
            ?.takeIf { it.isShown && it.text == ledger.getString(R.string.errorMessageNoData) } }
        assertEquals(0, list.rows(0, R.id.parent_layout).size)
    }
}
