// Stand-in for the exchange's server, written for this project's tests: fiat (OTC) trading.
// Merchants post ads; an ad's direction is the user's side ("1" the user buys, "0" the user sells),
// an order's tradeDirection too but the other way round ("0" buy, "1" sell), as the app reads them.
// Order status: "0" waiting for payment, "1" paid (waiting for release), "2" done, "8" timed out (unpaid at the
// end of its payment window, EXPIRE), "9" cancelled.
// The merchant's side of an order is played by calling paid()/release() on the book.
package com.zenbeto.ngdes.standin

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import okhttp3.mockwebserver.MockResponse

// type: "0" bank card, "1" Alipay, "2" WeChat Pay; status "1" switched on.
class PayMethod(val id: Long, val owner: String, val type: String) {
    var name = ""
    var account = ""
    var bankName = ""
    var qrPicUrl = ""
    var status = "1"

    fun json(): Map<String, Any?> = mapOf("paymentId" to id, "paymentType" to type, "status" to status, "name" to name,
        "account" to account, "cardNo" to account, "bankName" to bankName, "branchName" to "", "qrPicUrl" to qrPicUrl,
        "detail" to qrPicUrl, "paymentName" to when (type) { "0" -> bankName; "1" -> "Alipay"; else -> "WeChat Pay" })
}

class Merchant(val id: Long, val nickName: String, val realName: String, val mobile: String)

class OtcAd(val id: Long, val merchant: Merchant, val direction: String, val price: BigDecimal, var volume: BigDecimal,
            val lower: BigDecimal, val upper: BigDecimal, val payments: List<String>)

class Ticket(val id: Long, val orderId: Long, val type: String, val comment: String, val time: String) {
    var cancelled = false
    var cancelTime = ""
}

class OtcOrder(val id: Long, val account: Account, val ad: OtcAd, val volume: BigDecimal, val turnover: BigDecimal, val time: Long) {
    val buy get() = ad.direction == "1"
    var status = "0"
    var payTime = ""
    var releaseTime = ""
    var cancelTime = ""
    var payment: PayMethod? = null
    val process = CopyOnWriteArrayList<Pair<String, Long>>()
    val tickets = CopyOnWriteArrayList<Ticket>()
    val appealing get() = tickets.any { !it.cancelled }
}

class OtcBook {
    private val ids = AtomicLong(7000)
    val merchants = listOf(Merchant(9001, "Lucky OTC", "Zhang San", "13900000001"), Merchant(9002, "Fast Coin", "Li Si", "13900000002"))
    val methods = CopyOnWriteArrayList<PayMethod>()
    val ads = CopyOnWriteArrayList<OtcAd>()
    val orders = CopyOnWriteArrayList<OtcOrder>()

    init {
        for (m in merchants) for (t in listOf("0", "1", "2")) method("m${m.id}", t, m.realName, "${m.mobile}$t", "Bank of Example")
        ads.add(OtcAd(1001, merchants[0], "1", BigDecimal("7.12"), BigDecimal("5000"), BigDecimal("100"), BigDecimal("20000"), listOf("0", "1", "2")))
        ads.add(OtcAd(1002, merchants[1], "1", BigDecimal("7.15"), BigDecimal("800"), BigDecimal("500"), BigDecimal("5000"), listOf("0", "1")))
        ads.add(OtcAd(1003, merchants[0], "0", BigDecimal("7.05"), BigDecimal("3000"), BigDecimal("100"), BigDecimal("10000"), listOf("0", "1", "2")))
        ads.add(OtcAd(1004, merchants[1], "0", BigDecimal("7.03"), BigDecimal("1000"), BigDecimal("200"), BigDecimal("5000"), listOf("0")))
    }

    fun method(owner: String, type: String, name: String, account: String, bankName: String = "") =
        PayMethod(ids.incrementAndGet(), owner, type).also {
            it.name = name; it.account = account; it.bankName = bankName; methods.add(it)
        }

    fun methodsOf(owner: String) = methods.filter { it.owner == owner }
    fun methodOf(owner: String, type: String) = methods.firstOrNull { it.owner == owner && it.type == type }
    fun ad(id: String) = ads.firstOrNull { it.id.toString() == id }
    fun order(a: Account?, id: String) = orders.firstOrNull { it.id.toString() == id && it.account == a }
    fun open(a: Account) = orders.firstOrNull { it.account == a && (it.status == "0" || it.status == "1") }
    fun seller(o: OtcOrder) = if (o.buy) "m${o.ad.merchant.id}" else o.account.clientId
    // The methods the buyer may pay with: the seller's switched-on ones the ad takes.
    fun payTo(o: OtcOrder) = methodsOf(seller(o)).filter { it.status == "1" && it.type in o.ad.payments }

    fun place(a: Account, ad: OtcAd, volume: BigDecimal, turnover: BigDecimal, now: Long = System.currentTimeMillis()): OtcOrder {
        ad.volume -= volume
        // A sale holds the seller's coins until they are released or the order is cancelled.
        if (ad.direction == "0") otc(a).merge("USDT", volume.negate(), BigDecimal::add)
        return OtcOrder(ids.incrementAndGet(), a, ad, volume, turnover, now).also {
            it.process.add("Order created" to now)
            orders.add(it)
        }
    }

    fun paid(o: OtcOrder, method: PayMethod, now: Long = System.currentTimeMillis()) {
        o.status = "1"; o.payment = method; o.payTime = time(now)
        o.process.add("The buyer has paid" to now)
    }

    fun release(o: OtcOrder, now: Long = System.currentTimeMillis()) {
        o.status = "2"; o.releaseTime = time(now)
        if (o.buy) otc(o.account).merge("USDT", o.volume, BigDecimal::add)
        o.process.add("The seller has released the coins" to now)
    }

    fun cancel(o: OtcOrder, now: Long = System.currentTimeMillis(), status: String = "9") {
        o.status = status; o.cancelTime = time(now)
        o.ad.volume += o.volume
        if (!o.buy) otc(o.account).merge("USDT", o.volume, BigDecimal::add)
        o.process.add((if (status == "8") "The payment window ended" else "The order was cancelled") to now)
    }

    // Times out the orders still unpaid when their payment window ended; the server does it before it answers.
    @Synchronized
    fun expire(now: Long = System.currentTimeMillis()) =
        orders.filter { it.status == "0" && now >= it.time + EXPIRE }.forEach { cancel(it, it.time + EXPIRE, "8") }

    private fun otc(a: Account) = a.balances.getOrPut("otc") { ConcurrentHashMap() }

    fun time(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

    fun adJson(ad: OtcAd) = mapOf("entrustmentId" to ad.id, "entrustmentNo" to "AD${ad.id}", "merchantId" to ad.merchant.id,
        "nickName" to ad.merchant.nickName, "avgRelease" to "5", "compleCount" to orders.count { it.ad.merchant == ad.merchant && it.status == "2" }.toString(),
        "compleRate" to "0.98", "coinType" to "USDT", "legalCurrency" to "CNY", "direction" to ad.direction,
        "directionName" to if (ad.direction == "1") "Buy" else "Sell", "totalVolume" to ad.volume, "volume" to ad.volume,
        "limitLower" to ad.lower, "limitUpper" to ad.upper, "priceType" to "0", "price" to ad.price, "kycLevel" to 1,
        "payment" to ad.payments.joinToString(","), "payments" to ad.payments)

    fun orderJson(o: OtcOrder, now: Long = System.currentTimeMillis()): Map<String, Any?> {
        val status = when { o.status == "1" && o.appealing -> "Appealing"; else -> STATUS[o.status] }
        return mapOf("otcOrderId" to o.id, "orderNo" to "OTC${o.id}", "refCode" to (o.id % 1_000_000).toString().padStart(6, '0'),
            "entrustmentId" to o.ad.id, "merchantId" to o.ad.merchant.id, "merchantNickname" to o.ad.merchant.nickName,
            "merchantRealName" to o.ad.merchant.realName, "merchantMobile" to o.ad.merchant.mobile, "buyer" to o.buy,
            "completeOrders" to orders.count { it.ad.merchant == o.ad.merchant && it.status == "2" }, "coLongype" to "USDT",
            "legalCurrency" to "CNY", "tradeDirection" to if (o.buy) "0" else "1", "tradeDirectionName" to if (o.buy) "Buy" else "Sell",
            "price" to o.ad.price, "volume" to o.volume, "turnover" to o.turnover, "status" to o.status, "statusName" to status,
            "orderTime" to time(o.time), "payTime" to o.payTime, "releaseTime" to o.releaseTime, "cancelTime" to o.cancelTime,
            "expireSeconds" to if (o.status == "0") maxOf(0L, (o.time + EXPIRE - now) / 1000) else 0L,
            "payment" to o.payment?.json(), "processInfo" to o.process.map { mapOf("processDesc" to it.first, "processTime" to it.second) })
    }

    // The reply to placing or paying an order (the app's FiatOrderBean).
    fun orderBean(o: OtcOrder) = orderJson(o) - "payment" - "processInfo"

    fun ticketJson(t: Ticket) = mapOf("ticketId" to t.id, "otcOrderId" to t.orderId, "ticketType" to t.type, "ticketComment" to t.comment,
        "picUrls" to emptyList<String>(), "proposer" to true, "submitTime" to t.time, "resolveTime" to "", "cancelled" to t.cancelled,
        "cancelTime" to t.cancelTime)

    fun paymentsJson(owner: String) = mapOf("bankCard" to methodOf(owner, "0")?.json(), "alipay" to methodOf(owner, "1")?.json(),
        "wechat" to methodOf(owner, "2")?.json())

    fun nextId() = ids.incrementAndGet()

    companion object {
        const val EXPIRE = 15 * 60_000L
        val STATUS = mapOf("0" to "Waiting for payment", "1" to "Waiting for release", "2" to "Done", "8" to "Timed out", "9" to "Cancelled")
        // The app shows an order as under appeal when its last step says this, in the server's words.
        const val APPEALED = "申诉提交成功"
    }
}

fun ExchangeHttp.fiatRoutes() {
    val book = state.otc
    fun signed(r: Req, block: (Account) -> MockResponse) =
        r.account?.let { book.expire(); block(it) } ?: ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
    fun num(r: Req, key: String) = r.str(key).toBigDecimalOrNull()
    fun order(r: Req, a: Account, block: (OtcOrder) -> MockResponse) =
        book.order(a, r.str("otcOrderId"))?.let(block) ?: ExchangeHttp.fail("4001", "No such order")

    routes["tradebff/otc/extend/getMarketEntrustment"] = { r ->
        book.expire()
        val size = r.str("length").toIntOrNull() ?: 20
        val page = r.str("page").toIntOrNull() ?: 1
        val amount = num(r, "amount")
        val list = book.ads.filter {
            it.direction == r.str("direction") && r.str("coinType").let { c -> c.isEmpty() || c == "USDT" } &&
                r.str("legalCurrency").let { c -> c.isEmpty() || c == "CNY" } && it.volume.signum() > 0 &&
                (r.str("payments").isEmpty() || r.str("payments") in it.payments) && (amount == null || amount in it.lower..it.upper)
        }.sortedBy { if (it.direction == "1") it.price else it.price.negate() }
        val a = r.account
        ExchangeHttp.ok(mapOf("result" to list.drop((page - 1) * size).take(size).map(book::adJson),
            "userInfo" to a?.let { mapOf("userId" to it.clientId, "clientId" to it.clientId, "boundPhone" to it.phone.isNotEmpty(),
                "kycLevel" to if (state.desk.identity(it).status == "4") 1 else 0, "hasBindGoogleCode" to (it.openGoogle == 1)) },
            "payment" to a?.let { book.paymentsJson(it.clientId) }))
    }
    routes["tradebff/otc/extend/detectedOrder"] = { r -> signed(r) { a -> ExchangeHttp.ok(book.open(a)?.id?.toString() ?: "") } }
    routes["tradebff/otc/OTCOrder/createOrder"] = { r ->
        signed(r) { a ->
            val ad = book.ad(r.str("entrustmentId"))
            val volume = num(r, "volume")
            val amount = num(r, "amount")
            when {
                ad == null -> ExchangeHttp.fail("4001", "No such ad")
                volume == null || amount == null || volume.signum() <= 0 -> ExchangeHttp.fail("4002", "Invalid amount")
                book.open(a) != null -> ExchangeHttp.fail("4003", "You have an order in progress")
                volume > ad.volume -> ExchangeHttp.fail("4004", "The ad has not that much left")
                amount < ad.lower || amount > ad.upper -> ExchangeHttp.fail("4005", "The amount is outside the ad's limits")
                (volume * ad.price - amount).abs() > BigDecimal("0.01") -> ExchangeHttp.fail("4006", "Amount and quantity do not match the price")
                ad.direction == "0" && r.str("assetPassword") != a.assetPassword -> ExchangeHttp.fail("2070", "Wrong fund password")
                ad.direction == "0" && a.balance("otc") < volume -> ExchangeHttp.fail("4007", "Not enough USDT in the fiat account")
                ad.direction == "0" && book.methodsOf(a.clientId).none { it.status == "1" && it.type in ad.payments } ->
                    ExchangeHttp.fail("4008", "Switch on a payment method this ad takes")
                else -> {
                    val o = book.place(a, ad, volume, amount.setScale(2, RoundingMode.HALF_UP))
                    ExchangeHttp.ok(book.orderBean(o))
                }
            }
        }
    }
    routes["tradebff/otc/OTCOrder/getOTCOrderDetail"] = { r -> signed(r) { a -> order(r, a) { ExchangeHttp.ok(book.orderJson(it)) } } }
    routes["tradebff/otc/OTCOrder/getPaymentsOfOTCOrder"] = { r ->
        signed(r) { a -> order(r, a) { o -> ExchangeHttp.ok(book.payTo(o).map { it.json() }) } }
    }
    routes["tradebff/otc/OTCOrder/getOTCOrder"] = { r ->
        signed(r) { a ->
            val size = r.str("pageSize").toIntOrNull() ?: 20
            val page = r.str("pageNo").toIntOrNull() ?: 1
            val list = book.orders.filter { o ->
                o.account == a && r.str("direction").let { it.isEmpty() || it == (if (o.buy) "0" else "1") } &&
                    r.str("status").let { it.isEmpty() || (if (it == "6") o.appealing else it == o.status && !o.appealing) }
            }.sortedByDescending { it.time }
            ExchangeHttp.ok(mapOf("result" to list.drop((page - 1) * size).take(size).map { book.orderJson(it) },
                "pagerInfo" to mapOf("current" to page, "pageSize" to size, "total" to list.size)))
        }
    }
    routes["tradebff/otc/OTCOrder/payOrder"] = { r ->
        signed(r) { a ->
            order(r, a) { o ->
                val method = book.payTo(o).firstOrNull { it.id.toString() == r.str("paymentId") }
                when {
                    !o.buy || o.status != "0" -> ExchangeHttp.fail("4010", "The order can't be marked paid")
                    method == null -> ExchangeHttp.fail("4011", "Choose one of the seller's payment methods")
                    else -> {
                        book.paid(o, method)
                        ExchangeHttp.ok(book.orderBean(o))
                    }
                }
            }
        }
    }
    routes["tradebff/otc/OTCOrder/cancelOrder"] = { r ->
        signed(r) { a ->
            order(r, a) { o ->
                if (!o.buy || o.status != "0" && o.status != "1" || o.appealing) ExchangeHttp.fail("4012", "The order can't be cancelled")
                else ExchangeHttp.ok(null.also { book.cancel(o) })
            }
        }
    }
    routes["tradebff/asset/safe/releaseOrder"] = { r ->
        signed(r) { a ->
            order(r, a) { o ->
                when {
                    o.buy || o.status != "1" || o.appealing -> ExchangeHttp.fail("4013", "The order can't be released")
                    r.str("tradePass") != a.assetPassword -> ExchangeHttp.fail("2070", "Wrong fund password")
                    else -> ExchangeHttp.ok(null.also { book.release(o) })
                }
            }
        }
    }
    routes["tradebff/otc/OTCOrder/getTicketOfOrder"] = { r ->
        signed(r) { a -> order(r, a) { o -> ExchangeHttp.ok(o.tickets.map(book::ticketJson)) } }
    }
    routes["tradebff/otc/OTCOrder/proposeOrderTicket"] = { r ->
        signed(r) { a ->
            order(r, a) { o ->
                val now = System.currentTimeMillis()
                when {
                    o.status != "1" -> ExchangeHttp.fail("4014", "Only a paid order can be appealed")
                    o.appealing -> ExchangeHttp.fail("4015", "The order is already under appeal")
                    r.str("ticketType").isEmpty() -> ExchangeHttp.fail("4016", "Choose a reason")
                    else -> {
                        o.tickets.add(Ticket(book.nextId(), o.id, r.str("ticketType"), r.str("ticketComment"), book.time(now)))
                        o.process.add(OtcBook.APPEALED to now)
                        ExchangeHttp.ok()
                    }
                }
            }
        }
    }
    routes["tradebff/otc/OTCOrder/cancelOrderTicket"] = { r ->
        signed(r) { a ->
            val now = System.currentTimeMillis()
            val o = book.orders.firstOrNull { it.account == a && it.tickets.any { t -> t.id.toString() == r.str("ticketId") } }
            val t = o?.tickets?.first { it.id.toString() == r.str("ticketId") }
            if (o == null || t == null || t.cancelled) ExchangeHttp.fail("4017", "No such appeal")
            else {
                t.cancelled = true
                t.cancelTime = book.time(now)
                o.process.add("The appeal was withdrawn" to now)
                ExchangeHttp.ok()
            }
        }
    }
    routes["tradebff/otc/payment/getPayments"] = { r -> signed(r) { a -> ExchangeHttp.ok(book.paymentsJson(a.clientId)) } }
    routes["tradebff/otc/extend/handlePayment"] = { r ->
        signed(r) { a ->
            val m = book.methodsOf(a.clientId).firstOrNull { it.id.toString() == r.str("paymentId") }
            if (m == null || r.str("action") !in listOf("0", "1")) ExchangeHttp.fail("4020", "No such payment method")
            else ExchangeHttp.ok(null.also { m.status = r.str("action") })
        }
    }
    // Adding and changing a payment method: the fund password, a name and an account (card number) are needed.
    fun save(type: String, modify: Boolean, r: Req, a: Account): MockResponse {
        val old = book.methodOf(a.clientId, type)
        val account = if (type == "0") r.str("cardNo") else r.str("account")
        return when {
            r.str("tradePass") != a.assetPassword || a.assetPassword.isEmpty() -> ExchangeHttp.fail("2070", "Wrong fund password")
            r.str("name").isBlank() || account.isBlank() || type == "0" && r.str("bankName").isBlank() ->
                ExchangeHttp.fail("4021", "Fill in every field")
            !modify && old != null -> ExchangeHttp.fail("4022", "This payment method is already added")
            modify && (old == null || old.id.toString() != r.str("paymentId")) -> ExchangeHttp.fail("4020", "No such payment method")
            modify && old!!.status == "1" -> ExchangeHttp.fail("4023", "Switch the payment method off first")
            else -> {
                val m = old ?: book.method(a.clientId, type, "", "").also { it.status = "0" }
                m.name = r.str("name"); m.account = account; m.bankName = r.str("bankName"); m.qrPicUrl = r.str("qrPicUrl")
                ExchangeHttp.ok(m.id.toString())
            }
        }
    }
    for ((path, type, modify) in listOf(Triple("bindBankCardPayment", "0", false), Triple("updateBankPayment", "0", true),
            Triple("bindAlipayPayment", "1", false), Triple("modifyAlipayPayment", "1", true),
            Triple("bindWechatPayment", "2", false), Triple("modifyWechatPayment", "2", true))) {
        routes["tradebff/asset/safe/$path"] = { r -> signed(r) { a -> save(type, modify, r, a) } }
    }
}
