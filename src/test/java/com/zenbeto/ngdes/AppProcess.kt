package com.zenbeto.ngdes

import android.os.Looper
import com.github.nkzawa.socketio.client.Socket
import com.github.nkzawa.thread.EventThread
import com.zenbeto.ngdes.socket.socket.SocketUtil
import io.reactivex.schedulers.Schedulers
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Closes the app's socket and forgets SocketUtil's state, as the end of its process would. Robolectric
 * starts the app anew for each test in one JVM (NgdesApplication.onCreate, SocketUtil.init), while
 * SocketUtil is static: an earlier test's socket would stay connected (its pushes run on the socket
 * library's one event thread, queued ahead of the next test's), and its pages would stay in the map
 * that a reconnection subscribes again, the last of them sending the server its "sub". The pushes
 * already received are delivered before the test ends: SocketUtil's LiveData are static, and one whose
 * postValue were still queued when Robolectric clears the main looper would never post again.
 * Rx's schedulers are stopped and started afresh, as the process's threads end with it: a verification
 * screen's 60-second code countdown (Countdown, stopped only by its screen's onDestroy, which the account
 * tests don't reach) would otherwise tick on into the next tests, and a tick that lands in Robolectric's
 * set-up of the next test lays out the old screen's window there, with no application to measure its texts.
 * Call last in @After.
 */
fun endAppProcess() {
    val util = SocketUtil::class.java
    fun field(name: String) = util.getDeclaredField(name).apply { isAccessible = true }
    (field("mSocket").get(null) as Socket?)?.apply {
        off()
        close()
    }
    val drained = CountDownLatch(1)
    EventThread.exec { drained.countDown() }
    drained.await(5, TimeUnit.SECONDS)
    Schedulers.shutdown()
    Schedulers.start()
    shadowOf(Looper.getMainLooper()).idle()
    field("mSocket").set(null, null)
    SocketUtil.isConnected = false
    ((field("maps\$delegate").get(null) as Lazy<*>).value as MutableMap<*, *>).clear()
    (field("netWeakListener").get(null) as MutableMap<*, *>).clear()
    (field("netNormalListener").get(null) as MutableMap<*, *>).clear()
}
