/*
 * Checks the savings dashboard and its interest against values worked out from StandIn's state.
 * The first test opens the account and reaches the dashboard through the Assets card. It compares
 * the annual rate and the balance, then opens the rate trend. There it checks that the first row
 * is yesterday's date and that ticking hideCheckBox leaves 20 rows. The second test subscribes
 * 1000 USDT and works out two days of interest with the state's formula. It then moves the state's
 * clock two days ahead and compares the dashboard figures and the newest interest record. The
 * clock is restored in finally.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.dialogs.AssetBalanceProfitTrendDialog
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.standin.ExchangeState
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.savingRate
import com.zenbeto.ngdes.utils.formatPercentage
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

/** The savings dashboard, reached from the Assets tab once the account is open, and its rate trend. */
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
        // Days count whole DAY spans since the epoch, and savingRate(day) gives the rate for that
        // day.
        val day = System.currentTimeMillis() / ExchangeState.DAY
        waitFor { home.text(R.id.balance_profit_total_cash_tv).takeIf { it.isNotEmpty() } }
        // The balance is cut, not rounded, to four places, so 1234.56789 shows as 1234.5678.
        assertEquals(listOf(savingRate(day).toDouble().formatPercentage(2), held.toBigDecimal().setScale(4, RoundingMode.DOWN).toPlainString()),
            listOf(home.text(R.id.asset_balance_profit_rate_year_tv), home.text(R.id.balance_profit_total_cash_tv)))

        home.tap(R.id.asset_balance_profit_trend_iv)
        val trend = home.dialog(AssetBalanceProfitTrendDialog::class.java).requireView()
        val rates = trend.findViewById<RecyclerView>(R.id.recyclerView)
        val first = rates.rows()[0]
        // The first trend row is the day before today, formatted in the default time zone from the
        // start of that epoch day.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date((day - 1) * ExchangeState.DAY)),
            first.findViewById<TextView>(R.id.balance_profit_trend_date_tv).text)
        trend.findViewById<View>(R.id.hideCheckBox).tap()
        assertEquals(20, rates.adapter!!.itemCount)
    }

    /**
     * Each day what was held before that day's subscriptions earns the day's annual rate / 365, paid into the
     * savings at the day's end with an interest record; two days pass on the stand-in's clock.
     */
    @Test
    fun interestAccruesOverTheDaysThatPass() {
        HttpService.mHttpApi.openSavingAccount(Header.tokenHeader).blockingGet()
        HttpService.mHttpApi.applySaving(mapOf("amount" to "1000", "coin" to "USDT"), Header.tokenHeader).blockingGet()
        val book = StandIn.state.assets
        val s = book.savings[demo.clientId]!!
        fun v(key: String) = BigDecimal(s[key].toString())
        // Uses the state's clock rather than the system time, so the days worked out here match
        // the ones the state accrues over.
        val day = book.clock() / ExchangeState.DAY
        // The annual rate is divided by 365 and cut to 8 places. For example, 1000 at a rate of
        // 0.0365 earns 0.1 a day.
        fun interest(held: BigDecimal, d: Long) = (held * BigDecimal(savingRate(d))).divide(BigDecimal(365), 8, RoundingMode.DOWN)
        // Day one earns only on what was held before today's subscriptions, with a floor of zero.
        // With an amount of 1000 and todaySubscription of 1000, the held base is 0 and so is
        // first.
        val first = interest((v("amount") - v("todaySubscription")).max(BigDecimal.ZERO), day)
        // Day two compounds, earning on the amount plus day one's interest.
        val second = interest(v("amount") + first, day + 1)
        // In display order these are the last day's interest, the total interest earned and the
        // balance, each cut to four places.
        val expected = listOf(second, v("earnedInterest") + first + second, v("amount") + first + second)
            .map { it.setScale(4, RoundingMode.DOWN).toPlainString() }
        // Moves the state's clock two days ahead. finally sets it back so that later tests see the
        // real clock.
        book.clockShift = 2 * ExchangeState.DAY
        try {
            val home = start(AssetBalanceProfitHomeActivity::class.java)
            waitFor { home.text(R.id.balance_profit_last_cash_tv).takeIf { it.isNotEmpty() } }
            assertEquals(expected, listOf(R.id.balance_profit_last_cash_tv, R.id.asset_balance_profit_earn_tv,
                R.id.balance_profit_computing_tv).map { home.text(it) })

            home.tap(R.id.common_title_menu)
            val records = next(home, AssetBalanceProfitRecordsActivity::class.java)
            records.tap(R.id.common_title_menu)
            // Row 3 of the type filter is used as the interest filter; the wait then needs every
            // row to be labelled labelInterest.
            records.dialog(SingleChoiceDialog::class.java).requireView().findViewById<RecyclerView>(R.id.recycleView).rows()[3].tap()
            val list = records.findViewById<RecyclerView>(R.id.recycleView)
            val rows = waitFor { list.rows(id = R.id.parent_layout).takeIf { r ->
                r.all { it.findViewById<TextView>(R.id.item_trans_records_type_tv).text == records.getString(R.string.labelInterest) } } }
            // The newest interest record is the last day's, shown with a plus sign.
            assertEquals("+" + expected[0], rows[0].findViewById<TextView>(R.id.item_trans_records_amount_tv).text.toString())
        } finally {
            book.clockShift = 0
        }
    }
}
