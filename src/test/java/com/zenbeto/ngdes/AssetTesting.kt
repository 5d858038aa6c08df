package com.zenbeto.ngdes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import com.yanzhenjie.recyclerview.SwipeMenuView
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.standin.Account
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.findAccount
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

const val FUND_PASSWORD = "135790"

/** Runs block while the account's area lists another coin (BTC) before its USDT, as a server may. */
fun <T> Account.withAnotherCoinFirst(area: String, block: () -> T): T {
    balances[area] = linkedMapOf("BTC" to java.math.BigDecimal.ONE, "USDT" to balance(area))
    try { return block() } finally { balances[area] = java.util.concurrent.ConcurrentHashMap(balances.getValue(area)).apply { remove("BTC") } }
}

/**
 * Base of the Assets group's screen tests: the stand-in is up and its line chosen, and the demo
 * account, with a fund password and mail as its second step, is signed in (LoginHelper).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class AssetScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = StandIn.start()
    }

    val demo: Account get() = StandIn.state.findAccount(DEMO_LOGIN)!!

    @Before
    fun signInDemo() {
        StandIn.chooseLine()
        demo.openEmail = 1
        demo.assetPassword = FUND_PASSWORD
        signIn()
        // The app drops a tap within 500 ms of the last one, in any test (experimental/onTap).
        Thread.sleep(600)
    }

    @After
    fun end() = endAppProcess()

    fun wallet() = demo.balance("wallet")

    /** Asks the stand-in for an ERC20 withdrawal of the demo account's USDT; returns its business number. */
    fun requestWithdrawal(amount: String, fee: String): String = HttpService.mHttpApi.addOutCoinsRecord(mapOf("coinType" to "USDT",
        "toAddr" to "0x" + "9".repeat(40), "transactionAmount" to amount, "transactionFee" to fee, "tradePass" to FUND_PASSWORD,
        "businessType" to "outCoin", "emailCode" to StandIn.state.desk.send(demo.email), "googleCode" to "", "smsCode" to "",
        "chainType" to "ERC20"), Header.tokenHeader).blockingGet().data.businessNo

    fun <A : Activity> start(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent ?: Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** The activity the given one started last, built from the Intent it started it with. */
    fun <A : Activity> next(from: Activity, cls: Class<A>): A {
        val intent = waitFor { shadowOf(from).nextStartedActivity }
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}, not ${cls.name}" }
        return start(cls, intent)
    }

    /** The main screen on its Assets tab, once the account's totals have arrived. */
    fun assetsTab(): NewMainActivity = start(NewMainActivity::class.java).apply {
        findViewById<View>(R.id.tabAssets).performClick()
        waitFor<String> { findViewById<TextView>(R.id.asset_coin_total_tv)?.text?.toString()?.takeIf { it.isNotEmpty() && it != "0" } }
    }

    fun idle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(30)
        }
    }

    fun <T> waitFor(condition: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            try { condition()?.let { return it } } catch (e: IndexOutOfBoundsException) { }
            Thread.sleep(40)
        }
        throw AssertionError("timed out; last toast: ${toast()}")
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    private var lastTap = 0L

    /** Clicks the view; the app ignores a tap within 500 ms of the one before (experimental/onTap). */
    fun View.tap() {
        Thread.sleep((lastTap + 600 - System.currentTimeMillis()).coerceAtLeast(0))
        idle(50)
        performClick()
        lastTap = System.currentTimeMillis()
        idle(100)
    }

    fun Activity.tap(id: Int) = findViewById<View>(id).tap()

    fun Activity.type(id: Int, text: String) { findViewById<TextView>(id).text = text; idle(100) }

    /** The dialog fragment of that class the activity shows, once it is up. */
    fun <D : DialogFragment> FragmentActivity.dialog(cls: Class<D>): D = waitFor {
        supportFragmentManager.fragments.filterIsInstance(cls).firstOrNull { it.view != null }
    }

    /** The list's rows (children holding a view of that id) once it has at least n. */
    fun RecyclerView.rows(n: Int = 1, id: Int = 0): List<View> = waitFor {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }.filter { id == 0 || it.findViewById<View>(id) != null }.takeIf { it.size >= n }
    }

    /** In a SwipeRecyclerView row (SwipeMenuLayout > content frame > item), the app's item view holding that id. */
    fun swipeItem(row: View, id: Int): View =
        generateSequence(row.findViewById<View>(id)) { it.parent as? View }.first { (it.parent as View).parent is SwipeMenuLayout }

    /** The first button of a SwipeRecyclerView row's swipe menu (the app's delete). */
    fun swipeButton(row: View): View = descendants(row).filterIsInstance<SwipeMenuView>().first { it.childCount > 0 }.getChildAt(0)

    private fun descendants(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { descendants(view.getChildAt(it)) } else emptyList()

    fun assertAmount(expected: java.math.BigDecimal, actual: java.math.BigDecimal) =
        org.junit.Assert.assertEquals(expected.stripTrailingZeros(), actual.stripTrailingZeros())

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
