package com.zenbeto.ngdes.ui.fragment

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.dialogs.GoSettingDialog
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.signOut
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.ui.activity.AssetTransferWalletActivity
import com.zenbeto.ngdes.ui.activity.LoginActivity
import com.zenbeto.ngdes.views.seekBar.MSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

class PerpetualTradeFragmentTest : PerpetualTestBase() {

    // The panel shows the selected contract's live price and the account's available margin.
    @Test
    fun panelShowsLivePriceAndAvailable() {
        val trade = openTrade()
        val btc = StandIn.state.contract("BTCUSDTPERP")!!
        val shown = BigDecimal(trade.text(R.id.perpetual_market_price))
        val now = StandIn.state.price(btc, System.currentTimeMillis())
        assertTrue("$shown vs $now", (shown - now).abs() < now.multiply(BigDecimal("0.005")))
        assertEquals("BTCUSDT", trade.text(R.id.perpetual_market_name))
        assertEquals("5000.0000", trade.text(R.id.perpetual_clear_currency))
        // The funding rate (in percent) and the time left to the next funding, as the server gives them,
        // in their own views: still there after the next ticks of the markets push (each writes the price limits).
        // The stand-in's rate may step by one unit during the wait, so the view is read after it.
        waitFor { trade.text(R.id.perpetual_funding_rate).takeIf { it.endsWith("%") } }
        idle(2_500)
        val rate = trade.text(R.id.perpetual_funding_rate)
        val countdown = Regex("(\\d+):(\\d\\d):(\\d\\d)").matchEntire(trade.text(R.id.perpetual_funding_countdown))!!
        val funding = StandIn.state.funding(System.currentTimeMillis())
        assertTrue(rate, (BigDecimal(rate.removeSuffix("%")) - BigDecimal(funding.currFundingRate).movePointRight(2)).abs() <= BigDecimal("0.0001"))
        val (h, m, sec) = countdown.destructured.toList().map { it.toLong() }
        assertTrue(countdown.value, Math.abs(h * 3600 + m * 60 + sec - funding.remainSeconds) <= 3)
    }

    // A market buy with take-profit and stop-loss, confirmed in PlaceAnOrderDialog, opens a
    // long position on the server with both stop orders, and the positions tab lists it.
    @Test
    fun marketBuyWithTakeProfitAndStopLoss() {
        val trade = openTrade()
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setText("2")
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setText("33000")
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).setText("27000")
        tap(trade.requireView().findViewById(R.id.perpetual_order_btn))
        val dialog = waitFor { trade.placeAnOrderDialog?.view }
        assertEquals("2Sheet", dialog.findViewById<android.widget.TextView>(R.id.dialog_place_anorder_num).text.toString())
        assertEquals("Market order Buy to open", dialog.findViewById<TextView>(R.id.dialog_place_anorder_title).text.toString())
        tap(dialog.findViewById(R.id.dialog_place_anorder_confirm_btn))
        val position = waitFor { demo.positions.firstOrNull() }
        assertEquals("BTCUSDTPERP" to "2", position.instrumentId to position.direction)
        assertEquals("2", position.position)
        assertEquals(listOf(1 to 33000.0, 2 to 27000.0), demo.stopOrders.map { it.triggerOrderType to it.stopPrice })
        waitFor { trade.requireView().findViewById<RecyclerView>(R.id.recyclerView).takeIf { it.adapter?.itemCount == 1 } }
        assertEquals("Order placed", toast())
    }

    // The sides: Sell turns the panel to opening a short. The order dialog gives the order's
    // value at the server's contract size and where the short would be liquidated; confirmed, the
    // order opens a short on the server.
    @Test
    fun sellOpensAShort() {
        val trade = openTrade()
        tap(trade.requireView().findViewById(R.id.perpetual_order_direction_sell))
        assertEquals(trade.getString(R.string.label_sell_open_out), trade.text(R.id.perpetual_order_btn))
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setText("2")
        tap(trade.requireView().findViewById(R.id.perpetual_order_btn))
        val dialog = waitFor { trade.placeAnOrderDialog?.view }
        fun amount(id: Int) = BigDecimal(dialog.findViewById<TextView>(id).text.toString().removeSuffix(" USDT"))
        // 2 contracts of 0.001 BTC
        val value = BigDecimal(trade.text(R.id.perpetual_market_price)).multiply(BigDecimal("0.002"))
        assertTrue("${amount(R.id.dialog_place_anorder_value)}", (amount(R.id.dialog_place_anorder_value) - value).abs() < value.movePointLeft(2))
        // (available + value) / (0.002 x (1 + 0.0056)): a short this small is liquidated far above the price.
        assertTrue((amount(R.id.dialog_place_anorder_estimate_strong_evaluation) - BigDecimal(5000).add(value)
            .divide(BigDecimal("0.0020112"), 1, java.math.RoundingMode.DOWN)).abs() < BigDecimal(1000))
        tap(dialog.findViewById(R.id.dialog_place_anorder_confirm_btn))
        val position = waitFor { demo.positions.firstOrNull() }
        assertEquals("3" to "2", position.direction to position.position)
    }

    // The panel's available margin opens the transfer screen from the wallet; what is moved
    // reaches the contract account on the server and the panel's available margin.
    @Test
    fun transferFromThePanelTopsUpTheContractAccount() {
        val trade = openTrade()
        // The balance's control says Transfer; the one beside it, which opens the order history, says History.
        fun word(id: Int, i: Int) = (trade.requireView().findViewById<ViewGroup>(id).getChildAt(i) as TextView).text.toString()
        assertEquals(listOf(trade.getString(R.string.label_transfer), trade.getString(R.string.label_history)),
            listOf(word(R.id.perpetual_available_layout, 1), word(R.id.perpetual_to_instrument_account, 0)))
        tap(trade.requireView().findViewById(R.id.perpetual_available_layout))
        val intent = waitFor { shadowOf(trade.requireActivity()).nextStartedActivity }
        assertEquals(TransferAccountType.WALLET, intent.getSerializableExtra(AssetTransferWalletActivity.EXTRA_SOURCE))
        val transfer = Robolectric.buildActivity(AssetTransferWalletActivity::class.java, intent).setup().also { screens.add(it) }.get()
        waitFor { transfer.text(R.id.asset_transfer_wallet_balance_tv).takeIf { it.contains("10000") } }
        idle(1000) // the balance arrives on create and on resume; each arrival clears the amount
        transfer.findViewById<EditText>(R.id.asset_transfer_wallet_amount_et).setText("100")
        tap(transfer.findViewById(R.id.asset_flow_records_detail_cancel_bt))
        tap(waitFor { transfer.supportFragmentManager.fragments.filterIsInstance<GoSettingDialog>().firstOrNull()?.view }
            .findViewById(R.id.buttonOk))
        waitFor { demo.balance("perpetual").takeIf { it.compareTo(BigDecimal("5100")) == 0 } }
        waitFor { trade.text(R.id.perpetual_clear_currency).takeIf { it == "5100.0000" } }
    }

    // The amount follows the slider: a touch at the middle of its track orders half of what the account can.
    @Test
    fun sliderAtTheMiddleOrdersHalfTheMaximum() {
        val trade = openTrade()
        val bar = trade.requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)
        val x = bar.width / 2f + 1
        val time = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1f, 0))
        val half = BigDecimal(trade.viewModel.orderNum).multiply(BigDecimal("0.5")).add(BigDecimal("0.5")).toInt()
        assertEquals("$half", trade.text(R.id.perpetual_order_num_et))
    }

    // Limit orders: with the limit type chosen, a placed order waits among the open orders
    // on the server and in the orders tab.
    @Test
    fun limitOrderBecomesAnOpenOrder() {
        val trade = openTrade()
        tap(trade.requireView().findViewById(R.id.perpetual_order_type_btn))
        val types = waitFor { trade.childFragmentManager.fragments.filterIsInstance<SingleChoiceDialog>().firstOrNull()?.view }
        tap(types.findViewById<RecyclerView>(R.id.recycleView).row(0))
        // Choosing "limit" fills the price field with the best price, then with the next tick's last
        // price (pushed each second); the user then types over it.
        val price = waitFor { trade.requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).takeIf { it.isEnabled } }
        idle(2500)
        price.setText("25000")
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setText("3")
        tap(trade.requireView().findViewById(R.id.perpetual_order_btn))
        tap(waitFor { trade.placeAnOrderDialog?.view }.findViewById(R.id.dialog_place_anorder_confirm_btn))
        val order = waitFor { demo.orders.firstOrNull() }
        assertEquals(listOf("25000", "3", "0", "2"), listOf(order.limitPrice, order.orderVolume, order.direction, order.orderPriceType))
        trade.page<CurrentOrderFragment>().rows(1)
        assertTrue(demo.positions.isEmpty())
    }

    // A rule: a buy's take-profit must lie above the best ask; the order is refused with
    // the app's message and nothing reaches the server.
    @Test
    fun takeProfitBelowTheAskIsRefused() {
        val trade = openTrade()
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setText("1")
        trade.requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setText("20000")
        tap(trade.requireView().findViewById(R.id.perpetual_order_btn))
        waitFor { toast()?.takeIf { it == trade.getString(R.string.tips_place_an_order9) } }
        assertEquals(null, trade.placeAnOrderDialog)
        assertTrue(demo.positions.isEmpty() && demo.orders.isEmpty())
    }

    // Signed out, the panel offers to sign in, and its order button opens LoginActivity.
    @Test
    fun signedOutTheOrderButtonOpensSignIn() {
        signOut()
        val trade = openTrade(signedIn = false)
        assertEquals(trade.getString(R.string.signIn), trade.text(R.id.perpetual_order_btn))
        tap(trade.requireView().findViewById(R.id.perpetual_order_btn))
        val next = waitFor { shadowOf(trade.requireActivity()).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component?.className)
    }
}
