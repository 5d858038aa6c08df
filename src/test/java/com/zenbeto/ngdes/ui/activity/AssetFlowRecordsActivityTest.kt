package com.zenbeto.ngdes.ui.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.model.service.HttpService
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 47: the wallet account's ledger, opened from its row on the Assets tab. */
class AssetFlowRecordsActivityTest : AssetScreenTest() {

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
}
