package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.icechao.klinelib.adapter.KLineChartAdapter
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

class MarketDetailActivityTest : PerpetualTestBase() {

    // The trade panel's K-line button opens MarketDetailActivity for the contract, which
    // shows its live price, the server's 15-minute candles and its latest trades.
    @Test
    fun showsTheContractsPriceCandlesAndTrades() {
        val trade = openTrade()
        tap(trade.requireView().findViewById(R.id.perpetual_top_k_line))
        val intent = waitFor { shadowOf(trade.requireActivity()).nextStartedActivity }
        assertEquals(MarketDetailActivity::class.java.name, intent.component?.className)
        val detail = Robolectric.buildActivity(MarketDetailActivity::class.java, intent).setup().also { screens.add(it) }.get()
        assertEquals("BTCUSDT", detail.text(R.id.k_line_title_id))
        val btc = StandIn.state.contract("BTCUSDTPERP")!!
        val price = StandIn.state.price(btc, System.currentTimeMillis())
        waitFor { detail.text(R.id.k_line_latest_price).toBigDecimalOrNull()?.takeIf { (it - price).abs() < price.multiply(BigDecimal("0.005")) } }
        val candles = detail.javaClass.methods.first { it.name.startsWith("getMAdapter") }.invoke(detail) as KLineChartAdapter<*>
        waitFor { candles.takeIf { it.count > 50 } }
        // The first page is in the selected period, 15 minutes.
        assertEquals(900_000L, candles.getItem(1).time - candles.getItem(0).time)
        assertTrue((BigDecimal(candles.getItem(candles.count - 1).close.toString()) - price).abs() < price.multiply(BigDecimal("0.01")))
        waitFor { detail.findViewById<RecyclerView>(R.id.recycleVolume).takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
    }

    // Another period's button reloads the chart with the server's candles of that period.
    @Test
    fun hourButtonLoadsHourlyCandles() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MarketDetailActivity::class.java)
            .putExtra("EXTRA_MARKET_ID", "ETHUSDTPERP")
        val detail = Robolectric.buildActivity(MarketDetailActivity::class.java, intent).setup().also { screens.add(it) }.get()
        val candles = detail.javaClass.methods.first { it.name.startsWith("getMAdapter") }.invoke(detail) as KLineChartAdapter<*>
        waitFor { candles.takeIf { it.count > 50 } }
        tap(detail.findViewById(R.id.k_line_btn1h))
        // The period buttons draw no ground of their own, so the chosen one's blue word shows.
        assertEquals(Color.TRANSPARENT, (detail.findViewById<View>(R.id.k_line_btn1h).background as ColorDrawable).color)
        val hour = 3_600_000L
        waitFor { candles.takeIf { it.count > 50 && it.getItem(it.count - 1).time - it.getItem(it.count - 2).time == hour } }
        assertEquals(System.currentTimeMillis() / hour * hour, candles.getItem(candles.count - 1).time)
        // The screen's own night mode keeps the chosen period blue and the others grey.
        tap(detail.findViewById(R.id.k_line_title_switch))
        assertEquals(listOf(R.color.colorBlue, R.color.text_909399).map { detail.getColor(it) },
            listOf(R.id.k_line_btn1h, R.id.k_line_btn1min).map { detail.findViewById<Button>(it).currentTextColor })
    }

    // The order book, trades and introduction can be chosen in any order; the order book,
    // which the pager drops while the introduction shows, comes back after it.
    @Test
    fun orderBookShowsAgainAfterTheIntroduction() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MarketDetailActivity::class.java)
            .putExtra("EXTRA_MARKET_ID", "BTCUSDTPERP")
        val detail = Robolectric.buildActivity(MarketDetailActivity::class.java, intent).setup().also { screens.add(it) }.get()
        val tabs = detail.findViewById<TabLayout>(R.id.marketTabs)
        val pager = detail.findViewById<ViewPager>(R.id.viewPager)
        tap(tabs.getTabAt(1)!!.view)
        tap(tabs.getTabAt(2)!!.view)
        assertEquals(detail.getString(R.string.label_contract_value), pager.findViewById<TextView>(R.id.introduction_face_value_name).text.toString())
        tap(tabs.getTabAt(0)!!.view)
        assertEquals(0, pager.currentItem)
        assertNotNull(pager.findViewById<View>(R.id.k_line_handicaps_price))
    }
}
