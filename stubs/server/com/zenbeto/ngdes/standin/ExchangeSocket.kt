// Stand-in for the exchange's server, written for this project's tests: the socket.io side
// (netty-socketio, which the app's nkzawa 0.6.0 client talks to over wss). It keeps each
// connection's last "sub" and pushes MarketProto bytes built from the state once a second.
package com.zenbeto.ngdes.standin

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.ourbit.market.v3.proto.MarketProto
import java.io.ByteArrayInputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ExchangeSocket(private val state: ExchangeState, port: Int, keyStore: ByteArray, password: String) {
    private val subs = ConcurrentHashMap<UUID, MarketProto.SubRequest>()

    private val server = SocketIOServer(Configuration().apply {
        hostname = "127.0.0.1"
        this.port = port
        setKeyStore(ByteArrayInputStream(keyStore))
        keyStorePassword = password
        keyStoreFormat = "PKCS12"
        sslProtocol = "TLSv1.2"
    })

    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in socket push").apply { isDaemon = true } }

    init {
        server.addEventListener("sub", ByteArray::class.java) { client, data, _ ->
            val sub = MarketProto.SubRequest.parseFrom(data)
            subs[client.sessionId] = sub
            // A token the server no longer knows ends that session on the app.
            if (sub.token.isNotEmpty() && state.account(sub.token) == null) {
                send(client, "session", MarketProto.SessionNotifyResp.newBuilder().setEvent("tokenExpire").build())
            }
            push(client, sub, System.currentTimeMillis(), 10)
        }
        server.addEventListener("cancel_sub", ByteArray::class.java) { client, data, _ ->
            val cancel = MarketProto.CancelSubRequest.parseFrom(data)
            subs.computeIfPresent(client.sessionId) { _, sub ->
                sub.toBuilder().apply {
                    if (cancel.currentLookPair) currentLookPair = ""
                    if (cancel.currentLookKlinePeriod) currentLookKlinePeriod = ""
                }.build()
            }
        }
        server.addDisconnectListener { subs.remove(it.sessionId) }
    }

    fun start() {
        server.start()
        timer.scheduleAtFixedRate({
            val now = System.currentTimeMillis()
            subs.forEach { (id, sub) ->
                val client = server.getClient(id) ?: return@forEach
                // One client's failure must not end the pushes (an exception would cancel the timer).
                try {
                    // A session ended since its "sub" (another sign-in, an expiry) is told once.
                    if (sub.token.isNotEmpty() && state.account(sub.token) == null) {
                        subs[id] = sub.toBuilder().setToken("").build()
                        send(client, "session", MarketProto.SessionNotifyResp.newBuilder().setEvent("tokenExpire").build())
                    }
                    push(client, sub, now, 1)
                } catch (e: Exception) {
                    System.err.println("stand-in: push to $id failed: $e")
                }
            }
        }, 1, 1, TimeUnit.SECONDS)
    }

    // Markets always; the looked-at contract's book, trades, funding and k-line; and, with a live
    // session, that account's assets, positions and orders.
    private fun push(client: SocketIOClient, sub: MarketProto.SubRequest, now: Long, trades: Int) {
        send(client, "markets", state.markets(now))
        val c = state.contract(sub.currentLookPair)
        if (c != null) {
            // The looked-at contract also comes alone: the app reads a one-market list as its ticker.
            send(client, "markets", MarketProto.MarketResp.newBuilder().addMarkets(state.market(c, now)).build())
            send(client, "entrust", state.entrust(c, now))
            send(client, "trades", state.trades(c, now, trades))
            send(client, "fundingRate", state.funding(now))
            state.kline(c, sub.currentLookKlinePeriod, now)?.let { send(client, "kline", it) }
        }
        val a = state.account(sub.token) ?: return
        send(client, "account", state.accountResp(a, now))
        if (c != null) send(client, "asset", state.asset(a, c))
        // Positions with their profit at the current price, as the HTTP routes give them.
        send(client, "position", MarketProto.PositionResp.newBuilder().setType("FULL").addAllPositions(state.positionsAt(a, now)).build())
        send(client, "order", MarketProto.OrderResp.newBuilder().addAllOrders(a.orders).build())
        send(client, "stopOrder", MarketProto.StopOrderMarketNotifyResp.newBuilder().addAllStopOrders(a.stopOrders).build())
    }

    private fun send(client: SocketIOClient, event: String, message: com.google.protobuf.MessageLite) {
        client.sendEvent(event, message.toByteArray())
    }
}
