package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.apis.network.netState.NetStateReceiver
import com.zenbeto.ngdes.endAppProcess
import com.zenbeto.ngdes.signOut
import com.zenbeto.ngdes.standin.Account
import com.zenbeto.ngdes.standin.StandIn
import java.security.MessageDigest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The account and security screens' tests: the stand-in, the app's line, and screen helpers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class AccountScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = StandIn.start()
    }

    @Before
    fun line() {
        StandIn.chooseLine()
        // What SplashActivity measures before any screen that sizes itself by it.
        val app = RuntimeEnvironment.getApplication()
        (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(GlobalValue.point)
        // The home screen registers NetStateReceiver at start, and the system answers with its sticky broadcast.
        NetStateReceiver.onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // A phone has been up a while: the app refuses a second jump to a screen within 1.5 s of uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    @After
    fun forget() {
        signOut()
        endAppProcess()
    }

    val desk get() = StandIn.state.desk

    /** A fresh account of the stand-in's, for tests that change an account. */
    fun newAccount(mail: String, password: String = "Secret123"): Account =
        Account((StandIn.state.accounts.maxOf { it.clientId.toLong() } + 1).toString(), mail, "", password)
            .also { StandIn.state.accounts.add(it) }

    /** The digest the app sends for a login password: sha256 of md5 with the account appended. */
    fun digest(password: String, account: String): String {
        fun hex(algorithm: String, text: String) =
            MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        return hex("SHA-256", hex("MD5", password) + account)
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** The screen [from] started next, which must be a [cls]; started as the system would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = waitFor { shadowOf(from).nextStartedActivity }
        assertEquals(cls.name, intent.component?.className)
        return start(cls, intent)
    }

    /** Hands [child]'s result to [parent], which started it with [intent]. */
    fun returnResult(child: Activity, parent: Activity, intent: Intent) {
        waitFor { child.isFinishing.takeIf { it } }
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle(100)
    }

    fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)
    fun type(activity: Activity, id: Int, text: String) = type(activity.window.decorView, id, text)

    /** Types [text] key by key, for screens that check each change. */
    fun keys(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).run {
        setText("")
        text.forEach { append(it.toString()) }
    }

    // The app's onTap lets one tap in 500 ms through.
    fun tap(root: View, id: Int) {
        idle(550)
        root.findViewById<View>(id).performClick()
        idle(50)
    }
    fun tap(activity: Activity, id: Int) = tap(activity.window.decorView, id)

    /** The view of the dialog fragment (a [cls]) [activity] shows last. */
    fun dialog(activity: FragmentActivity, cls: Class<out DialogFragment> = DialogFragment::class.java): View =
        waitFor { activity.supportFragmentManager.fragments.filter { cls.isInstance(it) && it.isAdded }.lastOrNull()?.view }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    // The app's clock moves with the test's (BaseActivityHaveProgress counts jumps by uptime).
    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    fun <T> waitFor(condition: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
            condition()?.let { return it }
            Thread.sleep(30)
        }
        throw AssertionError("timed out")
    }
}
