package com.zenbeto.ngdes

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import com.zenbeto.ngdes.ui.fragment.PerpetualTradeFragment
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.time.Duration

/**
 * Shared by the perpetual-trading tests (jobs 56-70): the stand-in with the demo account signed in
 * and its trading state emptied, the trade tab opened the way a user opens it, and waits that move
 * the main looper's clock along with real time (the screens post delayed work).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class PerpetualTestBase {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = StandIn.start()
        private var lastTap = 0L
    }

    val demo get() = StandIn.state.accounts.first { it.email == DEMO_LOGIN }

    @Before
    fun signedIn() {
        StandIn.chooseLine()
        demo.apply {
            positions.clear(); orders.clear(); stopOrders.clear(); levers.clear()
            balances["perpetual"]!!["USDT"] = BigDecimal("5000")
        }
        GlobalValue.selectMarketId = "BTCUSDTPERP"
        GlobalValue.orderNum = "0"
        signIn()
    }

    private val screens = ArrayList<ActivityController<*>>()

    /**
     * Closes the screens the way leaving them does: their onPause drops the socket subscriptions,
     * so no push is half-delivered (the app's socket LiveData are static) when the test ends.
     */
    @After
    fun closeScreens() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        idle(300)
    }

    /** NewMainActivity with its Contract tab chosen, once the panel shows the contract's price. */
    fun openTrade(): PerpetualTradeFragment {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().also { screens.add(it) }.get()
        tap(main.findViewById<LinearLayout>(R.id.tabContractTrade))
        val trade = main.tabFragment as PerpetualTradeFragment
        waitFor { trade.view?.findViewById<TextView>(R.id.perpetual_market_price)?.text?.takeIf { it != "--" } }
        waitFor { trade.text(R.id.perpetual_clear_currency).takeIf { it != "--" } }
        return trade
    }

    fun androidx.fragment.app.Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()
    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** A click; the app's onTap lets one through per half second, so taps are spaced. */
    fun tap(view: View) {
        while (System.currentTimeMillis() - lastTap < 600) idle(50)
        view.performClick()
        lastTap = System.currentTimeMillis()
        idle(100)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    fun <T> waitFor(condition: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            idle(50)
            try { condition() } catch (e: Exception) { null }?.let { return it }
        }
        throw AssertionError("timed out; last toast: " + toast())
    }
}
