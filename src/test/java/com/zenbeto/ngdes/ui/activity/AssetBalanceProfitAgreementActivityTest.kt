/*
 * Removes the demo client's savings entry and opens the Assets tab, then taps the visible savings
 * card. It ticks the agreement and confirms, then checks that the dashboard opens and that
 * StandIn's state marks the account open.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.widget.CheckBox
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Opening the savings account from the Assets tab's savings card, after agreeing to its terms. */
class AssetBalanceProfitAgreementActivityTest : AssetScreenTest() {

    @Test
    fun agreeingOpensTheSavingsAccountAndItsDashboard() {
        // With no savings entry for the client, the card leads to the agreement rather than to the
        // dashboard.
        StandIn.state.assets.savings.remove(demo.clientId)
        val main = assetsTab()
        // The pager holds several pages, so this takes the one whose card is visible, and only
        // once the total balance text is filled.
        val card = waitFor {
            val pager = main.findViewById<ViewPager>(R.id.asset_wallet_balance_profit_viewpage)
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.layout_asset_balance_profit_show) }
                .firstOrNull { it.visibility == View.VISIBLE && main.text(R.id.asset_coin_total_tv).isNotEmpty() }
        }
        card.tap()
        val agreement = next(main, AssetBalanceProfitAgreementActivity::class.java)
        waitFor { agreement.text(R.id.common_title_midtitle_tv).takeIf { it == "Savings agreement" } }
        assertFalse(agreement.findViewById<CheckBox>(R.id.balance_profit_agree_cb).isChecked)
        agreement.tap(R.id.balance_profit_agree_ll_cb)
        agreement.tap(R.id.buttonConfirm)

        next(agreement, AssetBalanceProfitHomeActivity::class.java)
        assertEquals("1", StandIn.state.assets.savings[demo.clientId]!!["open"])
    }
}
