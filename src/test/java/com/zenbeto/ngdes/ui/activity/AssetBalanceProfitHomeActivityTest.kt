package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.dialogs.AssetBalanceProfitTrendDialog
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.standin.ExchangeState
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.savingRate
import com.zenbeto.ngdes.utils.formatPercentage
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

/** Job 52: the savings dashboard, reached from the Assets tab once the account is open, and its rate trend. */
class AssetBalanceProfitHomeActivityTest : AssetScreenTest() {

    @Test
    fun dashboardShowsTheAccountAndTheRateTrend() {
        HttpService.mHttpApi.openSavingAccount(Header.tokenHeader).blockingGet()
        val held = StandIn.state.assets.savings[demo.clientId]!!["amount"].toString()
        val main = assetsTab()
        val card = waitFor {
            val pager = main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.asset_wallet_balance_profit_viewpage)
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.layout_asset_balance_profit_show) }
                .firstOrNull { it.visibility == View.VISIBLE }
        }
        card.tap()
        val home = next(main, AssetBalanceProfitHomeActivity::class.java)
        val day = System.currentTimeMillis() / ExchangeState.DAY
        waitFor { home.text(R.id.balance_profit_total_cash_tv).takeIf { it.isNotEmpty() } }
        assertEquals(listOf(savingRate(day).toDouble().formatPercentage(2), held.toBigDecimal().setScale(4).toPlainString()),
            listOf(home.text(R.id.asset_balance_profit_rate_year_tv), home.text(R.id.balance_profit_total_cash_tv)))

        home.tap(R.id.asset_balance_profit_trend_iv)
        val trend = home.dialog(AssetBalanceProfitTrendDialog::class.java).requireView()
        val rates = trend.findViewById<RecyclerView>(R.id.recyclerView)
        val first = rates.rows()[0]
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date((day - 1) * ExchangeState.DAY)),
            first.findViewById<TextView>(R.id.balance_profit_trend_date_tv).text)
        trend.findViewById<View>(R.id.hideCheckBox).tap()
        assertEquals(20, rates.adapter!!.itemCount)
    }
}
