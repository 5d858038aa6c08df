/*
 * Keeps one socket.io connection for market and account push data: init opens it over WebSocket
 * only, subscribe attaches Transformation listeners per event and sends a protobuf "sub" request
 * for a page, and unSubscribe sends "cancel_sub" and detaches them. Each page's subscription list
 * is kept in maps, and every connect callback replays those lists through reconnection.
 * Disconnects, and subscribes made while disconnected, queue a main-thread retry 30 seconds later
 * through mHandler. socketConnectError and the weak and normal listener maps report connection
 * health to callers, and the public methods run through mSynchronized, which serializes them on
 * the object's monitor.
 */
package com.zenbeto.ngdes.socket.socket

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import com.github.nkzawa.emitter.Emitter
import com.github.nkzawa.engineio.client.transports.WebSocket
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.apis.network.AppClient
import com.zenbeto.ngdes.socket.socket.listener.MarketsInfo
import com.zenbeto.ngdes.socket.socket.listener.Transformation
import com.zenbeto.ngdes.utils.Preferences
import com.ourbit.market.v3.proto.MarketProto
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

object SocketUtil {

    /**
     * These four timestamps are set by the socket callbacks and are read only in log lines.
     */
    var reconnectTime: Long = 0L
    var successTime: Long = 0L
    var connectErrorTime: Long = 0L
    var reconnectAttemptTime: Long = 0L

    /**
     * Set true by onConnect and false by onDisconnect; subscribe and mConnect read it to decide
     * whether to queue another retry.
     */
    var isConnected: Boolean = false

    /**
     * Becomes false on a connect error or timeout and true once reconnection has replayed the
     * subscriptions; postValue is used so the socket's callback threads can set it.
     */
    val socketConnectError: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Page tags passed as pageTag; only PERPETUAL_TAG and KLINE_TAG change the request built in
     * getBuilder.
     */
    val HOME_TAG = "index"

    val PERPETUAL_TAG = "perpetual"

    val ASSET_TAG = "asset"

    val KLINE_TAG = "kline"

    /**
     * Event names; each is both the socket.io event that gets a listener and the key that
     * subscribe's when uses to pick a Transformation listener.
     */
    val ACCOUNT = "account"

    val NET_WORK_SWITCH = "NET_WORK_SWITCH"

    val OTC = "otc"

    val WALLET = "wallet"

    val PERPETUAL = "perpetual"

    val ORDER = "order"

    val POSITION = "position"

    val ASSET = "asset"

    val ENTRUST = "entrust"

    val KLINE = "kline"

    val TRADES = "trades"

    val MARKETS = "markets"

    val SESSION = "session"

    val STOP_ORDER = "stopOrder"

    val FUNDING_RATE = "fundingRate"

    val marketsInfo: MarketsInfo by lazy { MarketsInfo() }

    private val tfm: Transformation by lazy { Transformation() }

    /**
     * Every message runs mConnect on the main thread, whatever its content; breakSocket is the
     * only sender.
     */
    private val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper(), Handler.Callback {
            mConnect()
            return@Callback true
        })
    }

    /**
     * Keyed by pageTag; each subscribe replaces the page's list, unSubscribe removes it, and
     * reconnection replays all entries.
     */
    private val maps: ConcurrentHashMap<String, List<Info>> by lazy {
        ConcurrentHashMap()
    }

    private var mSocket: Socket? = null

    private val onReconnect = Emitter.Listener {
        reconnectTime = System.currentTimeMillis()
        Timber.d("SocketUtil--   重新连接${reconnectTime}")
    }

    private val onReconnectAttempt = Emitter.Listener {
        reconnectAttemptTime = System.currentTimeMillis()
        Timber.d("SocketUtil--   重新连接尝试   sadf = $reconnectAttemptTime")
    }

    /**
     * This also fires on the first connect, so reconnection runs then too and replays anything
     * subscribed before the socket came up.
     */
    private val onConnect = Emitter.Listener {
        isConnected = true
        successTime = System.currentTimeMillis()
        Timber.d(
            "SocketUtil--   连接成功回调" + (successTime - reconnectTime) + " asdf " + System.currentTimeMillis()
        )
        reconnection()
    }

    /**
     * Schedules a manual connect 30 seconds later on top of the library's own reconnection.
     */
    private val onDisconnect = Emitter.Listener {
        isConnected = false
        breakSocket()
        Timber.d("SocketUtil--   断开连接  AppClient.socket_url = ${AppClient.socket_url}")
    }

    private val onConnectError = Emitter.Listener {
        connectErrorTime = System.currentTimeMillis()
        socketConnectError.postValue(false)
        Timber.d("SocketUtil--   连接失败   yyyyy = ${connectErrorTime - reconnectAttemptTime}   ${AppClient.socket_url}")
    }

    /**
     * A timeout notifies the weak listeners but leaves isConnected unchanged and schedules no
     * retry.
     */
    private val onConnectOutTimeError = Emitter.Listener {
        Timber.d("SocketUtil--   连接超时")
        socketConnectError.postValue(false)
        netWeakListener.entries.forEach {
            it.value.invoke()
        }
    }

    //<pageTag,info>    重新连接时用于重新订阅全部的指定通道信息
    class Info(val event: String, val info: SocketInfo, val pageTag: String)

    private val netWeakListener = ConcurrentHashMap<String, () -> Unit>()

    /**
     * A plain HashMap, written only inside mSynchronized and read by reconnection under the same
     * lock.
     */
    private val netNormalListener = HashMap<String, () -> Unit>()

    fun init() {
        //从AppClient中拿到对应的url
        val socketUrl = AppClient.socket_url
        //Socket配置
        val options = IO.Options()

        /**
         * init does not close an earlier socket; resetConnect does off, disconnect and close
         * before calling it.
         */
        options.also {
            if (mSocket != null) {
                mSocket = null
            }
            //第一次链接时间1000ms
            it.reconnectionDelay = 1000L
            // The library waits between 1000 and 1500 ms between its reconnection attempts.
            it.reconnectionDelayMax = 1500L

            it.transports = arrayOf(WebSocket.NAME)
            // With multiplex off, IO.socket builds a new Manager instead of reusing one cached for
            // the same URL, so a reset gets its own connection.
            it.multiplex = false
            mSocket = IO.socket(socketUrl, options)

            mSocket?.also { socket ->
                socket.on(Socket.EVENT_CONNECT, onConnect)
                socket.on(Socket.EVENT_RECONNECT, onReconnect)
                socket.on(Socket.EVENT_RECONNECT_ATTEMPT, onReconnectAttempt)
                socket.on(Socket.EVENT_DISCONNECT, onDisconnect)
                socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
                socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectOutTimeError)
                //------------------------连接-------------------------
                socket.connect()
            }
        }
    }

    /**
     * off() strips every listener, including the connection callbacks, so init must register them
     * again; maps survives, and onConnect replays it on the new socket.
     */
    fun resetConnect() {
        mSynchronized {
            mSocket?.also {
                it.off()
                it.disconnect()
                it.close()
            }

            init()
        }
    }

    /**
     * Example: [Info(MARKETS, a, "index"), Info(TRADES, b, "index")] adds listeners for "markets"
     * and "trades", stores the list under "index", and emits a sub with currentLookPage "index"
     * and an empty currentLookPair.
     */
    fun subscribe(events: List<Info>) {

        mSynchronized {
            tfm.isReceive = true
            mSocket?.also { socket ->
                var s = ""
                events.forEach {
                    when (it.event) {
                        ACCOUNT -> {
                            tfm.getAccountListener(it.info)
                        }
                        OTC -> {
                            tfm.getOtcListener(it.info)
                        }
                        WALLET -> {
                            tfm.getWalletListener(it.info)
                        }
                        PERPETUAL -> {
                            tfm.getPerpetualListener(it.info)
                        }
                        ORDER -> {
                            tfm.getOrderListener(it.info)
                        }
                        POSITION -> {
                            tfm.getPositionListener(it.info)
                        }
                        ASSET -> {
                            tfm.getAssetListener(it.info)
                        }
                        ENTRUST -> {
                            tfm.getEntrustListener(it.info)
                        }
                        KLINE -> {
                            tfm.getKlineListener(it.info)
                        }
                        TRADES -> {
                            tfm.getTradesListener(it.info)
                        }
                        MARKETS -> {
                            tfm.getMarketsListener(it.info)
                        }
                        SESSION -> {
                            tfm.getSessionListener(it.info)
                        }
                        STOP_ORDER -> {
                            tfm.getStopOrderInfoListener(it.info)
                        }
                        FUNDING_RATE -> {
                            tfm.getFundingRateListener(it.info)
                        }
                        else -> null
                    }?.also { listener ->
                        socket.on(
                            it.event,
                            listener
                        )
                    }
                    // The last entry's pageTag names the whole list, so all entries are expected
                    // to share one tag; an empty list stores and sends the tag "".
                    s = it.pageTag
                }

                maps[s] = events
                socket.emit("sub", getBuilder(s))
            }

            // The subscription is already in maps, so the queued retry's connect will replay it
            // through onConnect.
            if (!isConnected) {
                breakSocket()
            }
        }
    }

    /**
     * cancel_sub carries no page; the request only sets the current pair and kline period flags.
     */
    fun unSubscribe(pageTag: String, vararg event: String) {
        mSynchronized {
            mSocket?.also {
                tfm.isReceive = false
                it.emit("cancel_sub", getCancelBuilder())
                // off(s) drops every listener for that event name, including those added for other
                // pages.
                event.forEach { s ->
                    it.off(s)
                }
                maps.remove(pageTag)
            }
        }
    }

    private fun getCancelBuilder(): ByteArray {

        return MarketProto.CancelSubRequest.newBuilder().apply {
            this.currentLookPair = true
            this.currentLookKlinePeriod = true
        }.build().toByteArray()
    }

    /**
     * Sent only in KLINE_TAG subscriptions, so it must be set before subscribe is called.
     */
    var klineTime = ""

    /**
     * Example: for KLINE_TAG with klineTime "1m", currentLookPair becomes
     * GlobalValue.selectMarketId and the period becomes "1m"; for HOME_TAG both are "".
     */
    private fun getBuilder(pageTag: String): ByteArray {

        return MarketProto.SubRequest.newBuilder().apply {
            this.currentLookPair = when (pageTag) {
                PERPETUAL_TAG -> GlobalValue.selectMarketId
                KLINE_TAG -> GlobalValue.selectMarketId
                else -> ""
            }
            this.currentLookKlinePeriod = if (pageTag == KLINE_TAG) klineTime else ""
            this.token = GlobalValue.token
            this.deviceType = "ANDROID"
            this.language = Preferences.localeLanguage
            this.currentLookPage = pageTag
        }.build().toByteArray()
    }


    /**
     * unSubscribe and subscribe take the same monitor again, which JVM monitors allow for the
     * thread that already holds it.
     */
    private fun reconnection() {
        mSynchronized {
            // ConcurrentHashMap iteration tolerates unSubscribe removing the key and subscribe
            // putting it back mid-loop. Each key gets its own list, so each subscribe call
            // receives only that key's entries.
            maps.entries.forEach { map ->
                val list = arrayListOf<Info>()
                val key = map.key
                // Each socket.on call adds another listener, so every event is removed first. A
                // page with kline and trades sends two cancel_sub requests and one sub.
                // unSubscribe removes the key, and subscribe puts it back.
                map.value.forEach {
                    list.add(Info(it.event, it.info, key))
                    unSubscribe(key, it.event)
                }
                subscribe(list)
            }

            netNormalListener.entries.forEach {
                it.value.invoke()
            }

            socketConnectError.postValue(true)
        }


    }


    fun setNetWeakListener(flag: String, foo: () -> Unit) {
        mSynchronized {
            netWeakListener[flag] = foo
        }
    }

    fun removeNetWeakListener(flag: String) {
        mSynchronized {
            netWeakListener.remove(flag)
        }
    }


    fun setNetNormalListener(flag: String, foo: () -> Unit) {
        mSynchronized {
            netNormalListener[flag] = foo
        }
    }

    fun removeNetNormalListener(flag: String) {
        mSynchronized {
            netNormalListener.remove(flag)
        }
    }


    /**
     * An exception from inside foo also triggers the second, unlocked run, so a block that fails
     * partway can execute twice.
     */
    private fun mSynchronized(foo: () -> Unit) {
        try {
            synchronized(this) {
                foo()
            }
        } catch (e: Exception) {
            try {
                foo()
            } catch (e: Exception) {
                Timber.e("SocketUtil中的锁异常了")
            }
        }
    }

    private fun breakSocket() {
        // Each call queues its own message, because earlier pending messages are not checked.
        mHandler.sendMessageDelayed(Message.obtain(),30000)
    }


    /**
     * If the socket is still not connected, this queues the next attempt, repeating every 30
     * seconds until onConnect sets isConnected.
     */
    internal fun mConnect() {
        mSocket?.also {
            it.connect()
        }
        if (!isConnected) {
            breakSocket()
        }
    }
}
