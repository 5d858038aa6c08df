package com.zenbeto.ngdes

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.zenbeto.ngdes.apis.network.netState.NetStateReceiver
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import com.zenbeto.ngdes.ui.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Base of the start-and-main group's tests: the stand-in server, the app's line set
 * to it, signed out; the app started the way a user starts it; waits that run the main looper.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class MainGroupTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = StandIn.start()
    }

    @Before
    fun line() {
        // The sticky connectivity broadcast the system answers NetStateReceiver's registration with
        // (Robolectric sends none: without it Home takes the device for offline).
        NetStateReceiver.onReceive(RuntimeEnvironment.getApplication(), Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // A device has been up a while: the app's double-jump guard compares with uptime - 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        GlobalValue.outLogin()
        StandIn.chooseLine()
    }

    private val unpublish = ArrayList<() -> Unit>()

    /** Puts [item] on the server (in place of [replacing], if given) until the test ends. */
    fun <T> publish(list: MutableList<T>, item: T, replacing: T? = null) {
        val at = list.indexOf(replacing)
        if (at < 0) list.add(item) else list[at] = item
        unpublish.add { if (at < 0) list.remove(item) else list[at] = replacing!! }
    }

    private val screens = ArrayList<ActivityController<*>>()

    @After
    fun takeDown() {
        unpublish.forEach { it() }
        unpublish.clear()
    }

    /**
     * Leaves the screens the test opened, as a user leaving the app would: they share the app's
     * process-wide state (the socket's listeners) with the next test's screens.
     */
    @After
    fun leave() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
        endAppProcess()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent?): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup()

    /** The stand-in's address for [path]. */
    fun serverUrl(path: String) = "https://${StandIn.state.lines[0].domain}/$path"

    /** SplashActivity, then the NewMainActivity it starts. */
    fun startMain(): NewMainActivity {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = launch(SplashActivity::class.java, null).windowFocusChanged(true).get()
        mainController = launch(NewMainActivity::class.java, started(splash, NewMainActivity::class.java))
        val main = mainController.get()
        // Home's views settle, as in open.
        waitFor { main.findViewById<View>(R.id.home_recyclerView) }
        idle(600)
        return main
    }

    /** The last startMain's, to pause and resume it. */
    lateinit var mainController: ActivityController<NewMainActivity>

    /** The next activity [from] starts, which must be [expected]. */
    fun started(from: Activity, expected: Class<out Activity>): Intent {
        val intent = waitFor { shadowOf(from).nextStartedActivity }
        assertEquals(expected.name, intent.component?.className)
        return intent
    }

    /**
     * Starts the activity [intent] names and lets it settle: views take their click listeners on the
     * main looper, and the app drops a tap within 500 ms of the previous one (experimental.onTap).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        launch(Class.forName(intent.component!!.className) as Class<T>, intent).get()
            .also { idle(600) }

    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            step()
        }
    }

    // The main looper's clock follows the wall clock, so delayed posts come due.
    private fun step() {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    fun until(condition: () -> Boolean) {
        waitFor { if (condition()) true else null }
    }

    fun <T> waitFor(condition: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            step()
            condition()?.let { return it }
        }
        throw AssertionError("timed out")
    }
}
