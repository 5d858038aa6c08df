package com.zenbeto.ngdes.dialogs

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

class SidebarDialogTest : PerpetualTestBase() {

    // The sidebar lists the server's contracts; choosing one switches the trade panel to it,
    // with that contract's live price.
    @Test
    fun switchesTheTradePanelToTheChosenContract() {
        val trade = openTrade()
        tap(trade.requireView().findViewById(R.id.perpetual_select_market))
        val sidebar = waitFor { trade.childFragmentManager.fragments.filterIsInstance<SidebarDialog>().firstOrNull()?.view }
        val list = waitFor { sidebar.findViewById<RecyclerView>(R.id.recyclerView).takeIf { it.adapter?.itemCount == 7 } }
        // Only laid-out rows have a view holder, so mapNotNull skips the rest and waitFor retries
        // until an ETH row is bound.
        val eth = waitFor {
            (0 until 7).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { it.findViewById<TextView>(R.id.sidebar_item_name).text.startsWith("ETH") }
        }
        tap(eth)
        // The panel shows the name without the PERP suffix that selectMarketId keeps.
        waitFor { trade.text(R.id.perpetual_market_name).takeIf { it == "ETHUSDT" } }
        assertEquals("ETHUSDTPERP", GlobalValue.selectMarketId)
        val ethPrice = StandIn.state.price(StandIn.state.contract("ETHUSDTPERP")!!, System.currentTimeMillis())
        // The shown price may differ by less than 0.5%: for an ETH price of 2000 the gap must be
        // under 10. Text that is not a number gives null, and the wait goes on.
        waitFor {
            trade.text(R.id.perpetual_market_price).toBigDecimalOrNull()
                ?.takeIf { (it - ethPrice).abs() < ethPrice.multiply(BigDecimal("0.005")) }
        }
    }
}
