package com.zenbeto.ngdes.otc

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.endAppProcess
import com.zenbeto.ngdes.signIn
import com.zenbeto.ngdes.standin.Account
import com.zenbeto.ngdes.standin.OtcOrder
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Shared by the fiat (OTC) tests: the stand-in, a fresh signed-in trader for each test (identity
 * passed, mail check on, fund password 123456, a bank card switched on, USDT in the fiat account),
 * and helpers that wait on the main looper.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class FiatTestBase {
    companion object {
        const val FUND_PASSWORD = "123456"
        private val serial = AtomicInteger()

        @BeforeClass
        @JvmStatic
        fun server() = StandIn.start()
    }

    val book get() = StandIn.state.otc
    lateinit var trader: Account

    @Before
    fun line() {
        StandIn.chooseLine()
        val n = serial.incrementAndGet()
        trader = Account("3100${100 + n}", "otc$n.${System.nanoTime()}@example.com", "1380000${1000 + n}", "Trade1234").apply {
            clientName = "Wang Wu"
            assetPassword = FUND_PASSWORD
            openEmail = 1
            balances["otc"] = ConcurrentHashMap(mapOf("USDT" to BigDecimal("1000")))
        }
        StandIn.state.accounts.add(trader)
        StandIn.state.desk.identity(trader).status = "4"
        signIn(trader.email, trader.password)
        book.method(trader.clientId, "0", trader.clientName, "6222000011112222", "Bank of Example")
    }

    // GlobalValue keeps the login in memory across tests: log out as the app does.
    @After
    fun signOut() {
        GlobalValue.outLogin()
        endAppProcess()
    }

    /** The main screen, switched to its fiat tab. */
    fun fiatTab(): NewMainActivity {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        main.findViewById<LinearLayout>(R.id.tabFiat).performClick()
        waitFor { main.supportFragmentManager.fragments.firstOrNull { it is FiatFragment } }
        return main
    }

    /** The fiat tab's list of ads for the user's side (1 buy, 0 sell). */
    fun adList(main: NewMainActivity, direction: Int): FiatOrderListFragment = waitFor {
        main.supportFragmentManager.fragments.filterIsInstance<FiatFragment>().firstOrNull()?.childFragmentManager?.fragments
            ?.filterIsInstance<FiatOrderListFragment>()?.firstOrNull { it.direction == direction && it.view != null }
    }

    /** The rows of a list that hold a view with the given id. */
    fun rows(list: RecyclerView, id: Int): List<View> {
        idle(100)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(id) != null }
    }

    fun order(match: (OtcOrder) -> Boolean = { true }): OtcOrder = waitFor { book.orders.firstOrNull { it.account == trader && match(it) } }

    fun detailIntent(o: OtcOrder) = Intent().putExtra(FiatOrderRecordDetailActivity.EXTRA_ORDER_ID, o.id)

    /** Taps pass the app's shared 500 ms tap guard, so each waits that long first. */
    fun tap(view: View) {
        idle(600)
        view.performClick()
        idle(100)
    }

    inline fun <reified T : Fragment> shown(crossinline fm: () -> FragmentManager): T = waitFor {
        fm().fragments.filterIsInstance<T>().firstOrNull { it.view != null && (it !is DialogFragment || it.dialog?.isShowing == true) }
    }

    fun next(activity: Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }

    fun waitToast(text: String): String = waitFor { ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it.contains(text) } }

    fun <A : FragmentActivity> open(type: Class<A>, intent: Intent = Intent()): A =
        Robolectric.buildActivity(type, intent.setClassName("com.zenbeto.ngdes", type.name)).setup().get()

    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    fun <T> waitFor(condition: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }
}
