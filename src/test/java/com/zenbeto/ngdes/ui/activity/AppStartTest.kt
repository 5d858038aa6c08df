/*
 * Drives a cold start from SplashActivity into NewMainActivity under Robolectric, with native
 * graphics on a fixed 360x640dp xxhdpi screen. It runs against the server that StandIn starts once
 * per class. Before each test a line is chosen and NetStateReceiver gets a connectivity broadcast,
 * and after each test endAppProcess runs. The test waits for the markets list and the socket, then
 * clicks through the tabs. It saves each screen as a PNG and reads from its pixels which tab icon
 * is drawn in blue. Without a sign-in, the Assets tab leads to LoginActivity instead.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.network.netState.NetStateReceiver
import com.zenbeto.ngdes.endAppProcess
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * NgdesApplication and SplashActivity open NewMainActivity (with no toast), whose home tab shows the
 * stand-in server's markets; each bottom tab opens and its icon shows it selected. Saves a PNG of each
 * screen under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = StandIn.start()
    }

    @Before
    fun line() {
        StandIn.chooseLine()
        // The sticky connectivity broadcast the system answers NetStateReceiver's registration with.
        NetStateReceiver.onReceive(RuntimeEnvironment.getApplication(), Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @After
    fun end() = endAppProcess()

    @Test
    fun splashOpensMainWithMarketsAndEachTab() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Setup alone leaves the window without focus, so focus is delivered as a shown activity
        // would get it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().windowFocusChanged(true).get()
        save(splash, "splash")
        // nextStartedActivity stays null until the splash starts something, so waitFor polls for
        // it for up to 15 seconds.
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(NewMainActivity::class.java.name, next.component?.className)

        // The main activity is built from the Intent the splash sent, so any extras on it reach
        // NewMainActivity.
        val main = Robolectric.buildActivity(NewMainActivity::class.java, next).setup().get()
        // The view may not exist yet and its list starts empty, so both give null until at least
        // one market is loaded.
        val markets = waitFor { main.findViewById<RecyclerView>(R.id.home_recyclerView)?.takeIf { it.adapter!!.itemCount > 0 } }
        assertTrue(markets.adapter!!.itemCount >= 4)
        // takeIf turns false into null, so polling goes on until the socket reports that it is
        // connected.
        waitFor { SocketUtil.isConnected.takeIf { it } }
        // The analytics SDK started with its companion package: no failure toast over the app.
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(View.GONE, main.findViewById<View>(R.id.home_no_net_layout).visibility)
        assertSelectedIcon(main, save(main, "home"), R.id.tabHome)

        // Each pair is a tab id and its PNG name; idle(500) runs looper work for half a second
        // before the screenshot.
        for ((tab, name) in listOf(R.id.tabFiat to "fiat", R.id.tabContractTrade to "contract")) {
            main.findViewById<LinearLayout>(tab).performClick()
            idle(500)
            assertSelectedIcon(main, save(main, name), tab)
        }
        // Assets starts LoginActivity rather than switching tabs, so the check reads the started
        // Intent and not the pixels.
        main.findViewById<LinearLayout>(R.id.tabAssets).performClick()
        val login = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        save(Robolectric.buildActivity(LoginActivity::class.java, login).setup().get(), "assets-login")
    }

    /** The selected tab's icon draws in the app's blue; the other tabs' icons draw none of it. */
    private fun assertSelectedIcon(main: android.app.Activity, screen: Bitmap, selected: Int) {
        // Only pixels exactly equal to this ARGB value count; blended edge shades do not.
        val blue = main.getColor(R.color.colorBlue)
        for (tab in listOf(R.id.tabHome, R.id.tabFiat, R.id.tabContractTrade, R.id.tabAssets)) {
            val icon = main.findViewById<LinearLayout>(tab).getChildAt(0)
            // The icon's position in the window matches the bitmap from save, which draws the
            // whole decorView. For example, a 72x72 icon at (120, 1800) scans x from 120 to 191
            // and y from 1800 to 1871.
            val at = IntArray(2).also { icon.getLocationInWindow(it) }
            val blueDrawn = (0 until icon.width).any { x -> (0 until icon.height).any { y -> screen.getPixel(at[0] + x, at[1] + y) == blue } }
            assertEquals(tab == selected, blueDrawn)
        }
    }

    private fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Idles the main looper, returns the first non-null result, or else sleeps 50 ms. After 15
     * seconds it throws AssertionError so the test fails instead of hanging.
     */
    private fun <T> waitFor(condition: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun save(activity: android.app.Activity, name: String): Bitmap {
        val view = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap, which rejects a zero width or height, working for a
        // view not yet laid out.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test's working directory; mkdirs creates the folder on first
        // use, and a file of the same name is overwritten.
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
        return bitmap
    }
}
