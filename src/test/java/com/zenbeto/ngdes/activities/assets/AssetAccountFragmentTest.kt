package com.zenbeto.ngdes.activities.assets

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.givePresent
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Assets tab shows the signed-in account's totals and each account's coins from the stand-in. */
class AssetAccountFragmentTest : AssetScreenTest() {

    @Test
    fun assetsTabShowsTotalsAndAccounts() {
        val main = assetsTab()
        val sum = demo.balance("wallet") + demo.balance("perpetual") + demo.balance("otc")
        assertEquals(sum.setScale(4).toPlainString(), main.text(R.id.asset_coin_total_tv))
        assertEquals(main.getString(R.string.label_show_balance), main.text(R.id.checkBoxShowAssetDetails))

        val pager = main.findViewById<ViewPager>(R.id.perpetual_view_pager)
        // The pager's first child is read without waitFor, so its first row must already be bound
        // when assetsTab() returns.
        val walletRow = (pager.getChildAt(0) as RecyclerView).rows()[0]
        assertEquals("USDT", walletRow.findViewById<TextView>(R.id.textCoinType).text)
        assertEquals(wallet().setScale(4).toPlainString(), walletRow.findViewById<TextView>(R.id.textTotalAsset).text)
    }

    @Test
    fun perpetualAccountListsThePresent() {
        // The present is granted before the tab opens; the returned map supplies the amount the
        // row must show.
        val present = StandIn.state.givePresent(demo, java.math.BigDecimal("88"))
        val main = assetsTab()
        val pager = main.findViewById<ViewPager>(R.id.perpetual_view_pager)
        // The present row is found by its label rather than its position, and waitFor repeats the
        // lookup until such a row is bound in page 1's list.
        val row = waitFor { (pager.getChildAt(1) as RecyclerView).rows()
            .firstOrNull { it.findViewById<TextView>(R.id.textCoinType).text == main.getString(R.string.labelPresent) } }
        // The amount goes through toString, so any numeric type in the map works; it is then
        // formatted to four places like the total.
        assertEquals(present["amount"].toString().toBigDecimal().setScale(4).toPlainString(), row.findViewById<TextView>(R.id.textTotalAsset).text)
    }
}
