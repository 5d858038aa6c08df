package com.zenbeto.ngdes

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.ngdes.apis.network.netState.NetStateReceiver
import com.zenbeto.ngdes.dialogs.SecondaryConfirmationDialog
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import com.zenbeto.ngdes.ui.activity.SplashActivity
import com.zenbeto.ngdes.ui.fragment.PerpetualTradeFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.reflect.Field
import java.math.BigDecimal
import java.time.Duration

/**
 * Shared by the perpetual-trading tests: the stand-in with the demo account signed in
 * and its trading state emptied, the trade tab opened the way a user opens it, and waits that move
 * the main looper's clock along with real time (the screens post delayed work).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class PerpetualTestBase {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            StandIn.start()
            openJavaLangRef()
        }

        /**
         * Retrofit's Gson converter reads every field of a reply's type; AssetCoinAddressBean (the
         * close-all reply) holds an android.graphics.Bitmap, whose fields reach java.lang.ref, which
         * JDK 17 keeps closed to reflection (Android doesn't). Same as the JVM option
         * --add-opens java.base/java.lang.ref=ALL-UNNAMED.
         */
        private fun openJavaLangRef() {
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
            val field = MethodHandles.Lookup::class.java.getDeclaredField("IMPL_LOOKUP")
            val base = unsafeClass.getMethod("staticFieldBase", Field::class.java).invoke(unsafe, field)
            val offset = unsafeClass.getMethod("staticFieldOffset", Field::class.java).invoke(unsafe, field)
            val lookup = unsafeClass.getMethod("getObject", Any::class.java, Long::class.javaPrimitiveType)
                .invoke(unsafe, base, offset) as MethodHandles.Lookup
            val module = Class.forName("java.lang.Module")
            lookup.findVirtual(module, "implAddOpens", MethodType.methodType(Void.TYPE, String::class.java))
                .invokeWithArguments(Class::class.java.getMethod("getModule").invoke(Any::class.java), "java.lang.ref")
        }
        private var lastTap = 0L
    }

    val demo get() = StandIn.state.accounts.first { it.email == DEMO_LOGIN }

    @Before
    fun signedIn() {
        StandIn.chooseLine()
        // The sticky connectivity broadcast the system answers NetStateReceiver's registration with.
        val app = RuntimeEnvironment.getApplication()
        NetStateReceiver.onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // A phone has been up a while: the app refuses a second jump to a screen within 1.5 s of uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        demo.apply {
            positions.clear(); orders.clear(); stopOrders.clear(); levers.clear()
            balances["perpetual"]!!["USDT"] = BigDecimal("5000")
            balances["wallet"]!!["USDT"] = BigDecimal("10000")
            StandIn.state.perpetual.history.remove(clientId)
        }
        GlobalValue.selectMarketId = "BTCUSDTPERP"
        GlobalValue.orderNum = "0"
        GlobalValue.isTransactionMarket = false
        GlobalValue.tradePosition = 0
        signIn()
    }

    val screens = ArrayList<ActivityController<*>>()

    /**
     * Closes the screens the way leaving them does: their onPause drops the socket subscriptions,
     * so no push is half-delivered (the app's socket LiveData are static) when the test ends. Then
     * signs out, as the login outlives the test in GlobalValue.
     */
    @After
    fun closeScreens() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        idle(300)
        signOut()
        endAppProcess()
    }

    /**
     * The app started (SplashActivity, which reads the stored login, then NewMainActivity) and its
     * Contract tab chosen, once the panel shows the contract's price (and, signed in, how much the
     * account can order).
     */
    fun openTrade(signedIn: Boolean = true): PerpetualTradeFragment {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().windowFocusChanged(true).also { screens.add(it) }.get()
        val start = waitFor { shadowOf(splash).nextStartedActivity }
        val main = Robolectric.buildActivity(NewMainActivity::class.java, start).setup().also { screens.add(it) }.get()
        // A user reaches the tab after the socket has connected; a page subscribed before that is sent again
        // on connection among the others, and the server keeps the last "sub" (the looked-at contract with it).
        waitFor { SocketUtil.isConnected.takeIf { it } }
        tap(main.findViewById<LinearLayout>(R.id.tabContractTrade))
        val trade = main.tabFragment as PerpetualTradeFragment
        waitFor { trade.view?.findViewById<TextView>(R.id.perpetual_market_price)?.text?.takeIf { it != "--" } }
        if (signedIn) waitFor { trade.text(R.id.perpetual_may_order_num).takeIf { it.first().isDigit() && it.first() != '0' } }
        return trade
    }

    /** The stand-in answering the signed-in app's request, as a test's setup step (e.g. an order placed earlier). */
    fun serverCall(path: String, body: Map<String, String>): String {
        val request = Request.Builder().url("https://${StandIn.state.lines[0].domain}/$path").header("token", GlobalValue.token)
            .post(RequestBody.create(MediaType.parse("application/json"), Gson().toJson(body))).build()
        return OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
    }

    /** A market order the account placed before the test: it holds that position. */
    fun hold(direction: String, volume: Int, id: String = "BTCUSDTPERP") = serverCall("tradebff/order/v1/ext/sendPerpetualOrder",
        mapOf("instrumentId" to id, "direction" to direction, "orderPriceType" to "5", "volumeTotalOriginal" to "$volume", "combOffsetFlag" to "0"))

    /** A limit order the account placed before the test, still open (the stand-in matches nothing). */
    fun limitOrder(direction: String, volume: Int, price: String) = serverCall("tradebff/order/v1/ext/sendPerpetualOrder",
        mapOf("instrumentId" to "BTCUSDTPERP", "direction" to direction, "orderPriceType" to "2", "limitPrice" to price,
            "volumeTotalOriginal" to "$volume", "combOffsetFlag" to "0"))

    /** Taps the confirm of the SecondaryConfirmationDialog that fragment shows. */
    fun androidx.fragment.app.Fragment.confirm() = tap(waitFor {
        childFragmentManager.fragments.filterIsInstance<SecondaryConfirmationDialog>().firstOrNull()?.view
    }.findViewById(R.id.sc_confirm))

    /** The page of the trade screen's lower tabs that is a T, and its first row once there are n rows. */
    inline fun <reified T : androidx.fragment.app.Fragment> PerpetualTradeFragment.page(): T =
        childFragmentManager.fragments.filterIsInstance<T>().first()

    fun androidx.fragment.app.Fragment.rows(n: Int): RecyclerView =
        waitFor { requireView().findViewById<RecyclerView>(R.id.recyclerView).takeIf { it.adapter?.itemCount == n } }

    fun RecyclerView.row(i: Int): View = waitFor { findViewHolderForAdapterPosition(i)?.itemView }

    fun androidx.fragment.app.Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()
    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * A click. The app's onTap sets its listener through a main-thread post and lets one click
     * through per half second, so a tap first lets the looper run and keeps taps apart.
     */
    fun tap(view: View) {
        idle(200)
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
