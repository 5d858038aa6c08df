/*
 * Subscribes 300 and redeems 120 through HttpService, then opens the records from the dashboard
 * menu. It checks that they are listed newest first with signed amounts. It then filters through
 * SingleChoiceDialog until only credits show, and opens the first record's detail.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.model.service.HttpService
import org.junit.Assert.assertEquals
import org.junit.Test

/** The savings records from the dashboard's menu, filtered by type, and a record's detail. */
class AssetBalanceProfitRecordsActivityTest : AssetScreenTest() {

    @Test
    fun recordsListFiltersAndOpensTheDetail() {
        HttpService.mHttpApi.openSavingAccount(Header.tokenHeader).blockingGet()
        HttpService.mHttpApi.applySaving(mapOf("amount" to "300", "coin" to "USDT"), Header.tokenHeader).blockingGet()
        HttpService.mHttpApi.applyRedemption(mapOf("amount" to "120", "coin" to "USDT"), Header.tokenHeader).blockingGet()
        val home = start(AssetBalanceProfitHomeActivity::class.java)
        home.tap(R.id.common_title_menu)
        val records = next(home, AssetBalanceProfitRecordsActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recycleView)
        val rows = list.rows(2, R.id.parent_layout)
        // Newest first, so the later redemption heads the list as -120.0000 and the 300
        // subscription follows as +300.0000.
        assertEquals(listOf("-120.0000", "+300.0000"), rows.take(2).map { it.findViewById<TextView>(R.id.item_trans_records_amount_tv).text.toString() })

        records.tap(R.id.common_title_menu)
        // Row 1 of the filter is used as the subscription type; the wait passes once every row
        // shown starts with a plus sign.
        records.dialog(SingleChoiceDialog::class.java).requireView().findViewById<RecyclerView>(R.id.recycleView).rows()[1].tap()
        waitFor { list.rows(id = R.id.parent_layout).takeIf { r -> r.all { it.findViewById<TextView>(R.id.item_trans_records_amount_tv).text.startsWith("+") } } }

        list.rows(id = R.id.parent_layout)[0].findViewById<android.view.View>(R.id.parent_layout).tap()
        val detail = next(records, AssetBalanceProfitRecordsDetailActivity::class.java)
        waitFor { detail.text(R.id.balance_profit_amount_tv).takeIf { it.isNotEmpty() } }
        // The detail shows the amount unsigned, names the type with labelAssetBalanceProfitApply,
        // and repeats the amount signed with its coin in the title.
        assertEquals(listOf("300.0000", detail.getString(R.string.labelAssetBalanceProfitApply), "+300.0000 USDT"),
            listOf(R.id.balance_profit_amount_tv, R.id.balance_profit_type_tv, R.id.balance_profit_amount_title_tv).map { detail.text(it) })
    }
}
