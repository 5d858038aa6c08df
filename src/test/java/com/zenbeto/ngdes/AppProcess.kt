package com.zenbeto.ngdes

import com.github.nkzawa.socketio.client.Socket
import com.zenbeto.ngdes.socket.socket.SocketUtil

/**
 * Closes the app's socket as the end of its process would. Robolectric starts the app anew for each
 * test in one JVM (NgdesApplication.onCreate, SocketUtil.init), and an earlier test's socket would
 * stay connected: its pushes run on the socket library's one event thread, queued ahead of the next
 * test's, and slow them more with each test. Call last in @After.
 */
fun endAppProcess() {
    val socket = SocketUtil::class.java.getDeclaredField("mSocket").apply { isAccessible = true }
    (socket.get(null) as Socket?)?.apply {
        off()
        close()
    }
}
