// Stand-in for the exchange's server, written for this project's tests: its in-memory state.
// No matching engine and no risk rules; prices are a fixed function of time.
package com.zenbeto.ngdes.standin

import com.ourbit.market.v3.proto.MarketProto
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin

class Contract(
    val id: String, val name: String, val base: Double, val priceDecimals: Int, val tick: String,
    val volumeMultiple: String, val maxLeverage: Int, val defaultLeverage: Int, val sort: Int
)

class Account(val clientId: String, var email: String, var phone: String, var password: String) {
    var clientName = ""
    var assetPassword = ""
    // Security settings (AccountRoutes): 1 = that check is asked for; googleKey is the bound secret.
    var mobileArea = ""
    var openPhone = 0
    var openEmail = 0
    var openGoogle = 0
    var googleKey = ""
    val recommendCode = clientId.takeLast(6)
    // area ("wallet", "otc", "perpetual") -> coin -> amount
    val balances = ConcurrentHashMap<String, MutableMap<String, BigDecimal>>()
    val levers = ConcurrentHashMap<String, Int>()
    val positions = CopyOnWriteArrayList<MarketProto.Position>()
    val orders = CopyOnWriteArrayList<MarketProto.RealOrder>()
    val stopOrders = CopyOnWriteArrayList<MarketProto.StopOrder>()

    fun balance(area: String, coin: String = "USDT"): BigDecimal = balances[area]?.get(coin) ?: BigDecimal.ZERO
}

class Line(val id: String, val domain: String, val wsDomain: String)

class ExchangeState {
    val usdCny = BigDecimal("7.10")

    val contracts = listOf(
        Contract("BTCUSDTPERP", "BTCUSDT", 30000.0, 1, "0.5", "0.001", 100, 20, 1),
        Contract("ETHUSDTPERP", "ETHUSDT", 2000.0, 2, "0.05", "0.01", 100, 20, 2),
        Contract("LTCUSDTPERP", "LTCUSDT", 90.0, 2, "0.01", "0.1", 50, 10, 3),
        Contract("EOSUSDTPERP", "EOSUSDT", 0.8, 4, "0.0001", "10", 50, 10, 4),
        Contract("BCHUSDTPERP", "BCHUSDT", 300.0, 2, "0.05", "0.1", 50, 10, 5),
        Contract("ETCUSDTPERP", "ETCUSDT", 25.0, 4, "0.001", "1", 50, 10, 6),
        Contract("XRPUSDTPERP", "XRPUSDT", 0.6, 5, "0.00001", "100", 50, 10, 7)
    )

    fun contract(id: String?) = contracts.firstOrNull { it.id == id }

    val lines = CopyOnWriteArrayList<Line>()
    val networkRecords = CopyOnWriteArrayList<Map<String, Any?>>()

    // Latest published app version (the app itself sends APP_VERSION 1.6.5).
    var appVersion = "1.6.5"
    var appDownloadUrl = ""
    var appForceUpdate = 0

    val banners = CopyOnWriteArrayList<Map<String, Any?>>()
    val activities = CopyOnWriteArrayList<Map<String, Any?>>()
    val announcements = CopyOnWriteArrayList<Map<String, Any?>>()

    val accounts = CopyOnWriteArrayList<Account>()
    val desk = AccountDesk()
    val perpetual = PerpetualDesk()
    val assets = AssetDesk()
    val main = MainDesk()
    val otc = OtcBook()
    private val sessions = ConcurrentHashMap<String, Account>()

    init {
        accounts.add(Account("100001", "demo@example.com", "", "Demo1234").apply {
            balances["wallet"] = ConcurrentHashMap(mapOf("USDT" to BigDecimal("10000")))
            balances["perpetual"] = ConcurrentHashMap(mapOf("USDT" to BigDecimal("5000")))
            balances["otc"] = ConcurrentHashMap(mapOf("USDT" to BigDecimal("0")))
        })
        banners.add(mapOf("id" to "11", "title" to "Perpetual contracts", "imageType" to "1", "pageTypeId" to "1",
            "picUrl" to "", "linkUrl" to "", "coverUrl" to MainDesk.COVER_PATH, "sort" to 1, "createTime" to "2021-06-01 10:00:00",
            "author" to "Exchange", "content" to "<p>Trade BTC, ETH, LTC and EOS perpetual contracts.</p>"))
        // The home advertisement (deep: its page takes the session).
        activities.add(mapOf("id" to 1, "name" to "Trading contest", "url" to MainDesk.CONTEST_PATH,
            "imageUrl" to MainDesk.COVER_PATH, "deep" to true))
        listOf("Scheduled maintenance", "New contract listed: EOSUSDT", "Funding rate update").forEachIndexed { i, t ->
            announcements.add(mapOf("id" to i + 1, "block" to 0, "status" to 1, "type" to 1, "sort" to i + 1,
                "title" to t, "author" to "Exchange", "createTime" to "2021-06-0${i + 1} 10:00:00",
                "description" to t, "content" to "<p>$t</p>"))
        }
    }

    fun signIn(login: String, password: String): String? {
        val account = accounts.firstOrNull { (it.email == login || it.phone == login) && it.password == password }
            ?: return null
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = account
        return token
    }

    fun account(token: String?): Account? = if (token.isNullOrEmpty()) null else sessions[token]

    // Ends a session on the server's side (another sign-in, an expiry): the app is told on its socket.
    fun signOut(token: String): Account? = sessions.remove(token)

    // ---- prices: a deterministic function of time (ms) ----

    fun rawPrice(c: Contract, ms: Long): Double {
        val t = ms / 1000.0
        val ph = c.sort.toDouble()
        return c.base * (1 + 0.03 * sin(2 * PI * t / 86400 + ph) + 0.004 * sin(2 * PI * t / 600 + 2 * ph) +
                0.0008 * sin(2 * PI * t / 23 + 3 * ph))
    }

    fun price(c: Contract, ms: Long): BigDecimal {
        val tick = BigDecimal(c.tick)
        return BigDecimal(rawPrice(c, ms)).divide(tick, 0, RoundingMode.HALF_UP).multiply(tick)
            .setScale(c.priceDecimals, RoundingMode.HALF_UP)
    }

    private fun volumeAt(c: Contract, key: Long, bound: Int) = 1 + Random(c.id.hashCode() * 31L + key).nextInt(bound)

    fun market(c: Contract, now: Long): MarketProto.Market {
        val close = price(c, now)
        val open = price(c, now - DAY)
        val samples = (0..288).map { price(c, now - it * 300_000L) }
        val change = close - open
        val previous = price(c, now - 1000)
        val index = price(c, now - 3000)
        val volume = (2_000_000 / c.base.coerceAtLeast(1.0) * (1.5 + sin(2 * PI * now / 43_200_000.0))).toLong()
        val rmb = close.multiply(usdCny).setScale(2, RoundingMode.HALF_UP)
        val funding = fundingRate(now)
        return MarketProto.Market.newBuilder().apply {
            instrumentId = c.id
            instrumentName = c.name
            this.close = close.toPlainString()
            this.open = open.toPlainString()
            high = samples.max().toPlainString()
            low = samples.min().toPlainString()
            rateValue = change.toPlainString()
            rate = change.multiply(BigDecimal(100)).divide(open, 2, RoundingMode.HALF_UP).toPlainString()
            this.volume = volume.toString()
            turnover = close.multiply(BigDecimal(volume)).multiply(BigDecimal(c.volumeMultiple)).setScale(2, RoundingMode.HALF_UP).toPlainString()
            openInterest = (volume / 3).toString()
            priceDecimals = c.priceDecimals.toString()
            amountDecimals = "0"
            firePrice = index.toPlainString()
            indexPrice = index.toPlainString()
            rmbValue = rmb.toPlainString()
            valuationPrice = "¥" + rmb.toPlainString()
            ubtcValue = close.divide(price(contracts[0], now), 8, RoundingMode.HALF_UP).toPlainString()
            sort = c.sort
            lastFundsRate = funding
            currFundsRate = funding
            upperLimitPrice = close.multiply(BigDecimal("1.05")).setScale(c.priceDecimals, RoundingMode.DOWN).toPlainString()
            lowerLimitPrice = close.multiply(BigDecimal("0.95")).setScale(c.priceDecimals, RoundingMode.UP).toPlainString()
            volumeMultiple = c.volumeMultiple
            maxLeverage = c.maxLeverage.toString()
            defaultLeverage = c.defaultLeverage.toString()
            colorShow = when (close.compareTo(previous)) { 1 -> "green"; -1 -> "red"; else -> "black" }
            priceTick = c.tick
        }.build()
    }

    fun markets(now: Long): MarketProto.MarketResp =
        MarketProto.MarketResp.newBuilder().addAllMarkets(contracts.map { market(it, now) }).build()

    fun entrust(c: Contract, now: Long, levels: Int = 20): MarketProto.EntrustResp {
        val close = price(c, now)
        val step = BigDecimal(c.tick).multiply(BigDecimal(if (c.base > 1000) 10 else 2))
        val b = MarketProto.EntrustResp.newBuilder().setInstrumentId(c.id)
        var askTotal = 0.0
        var bidTotal = 0.0
        for (i in 1..levels) {
            val askVolume = volumeAt(c, now / 3000 * 100 + i, 500).toDouble()
            val bidVolume = volumeAt(c, now / 3000 * 100 + 50 + i, 500).toDouble()
            askTotal += askVolume
            bidTotal += bidVolume
            b.addAskList(MarketProto.Ask.newBuilder().setAskPrice(close.add(step.multiply(BigDecimal(i))).toPlainString())
                .setAskVolume(askVolume).setTotalVolume(askTotal))
            b.addBidList(MarketProto.Bid.newBuilder().setBidPrice(close.subtract(step.multiply(BigDecimal(i))).toPlainString())
                .setBidVolume(bidVolume).setTotalVolume(bidTotal))
        }
        return b.build()
    }

    // One trade a second, the newest first.
    fun trades(c: Contract, now: Long, count: Int): MarketProto.TradeResp {
        val format = SimpleDateFormat("HH:mm:ss")
        val b = MarketProto.TradeResp.newBuilder().setInstrumentId(c.id)
        for (k in 0 until count) {
            val s = now / 1000 * 1000 - k * 1000L
            val p = price(c, s)
            b.addTrades(MarketProto.Trade.newBuilder().setDirection(if (p >= price(c, s - 1000)) "0" else "1")
                .setTradeTime(format.format(Date(s))).setPrice(p.toPlainString())
                .setVolume(volumeAt(c, s / 1000, 50).toString()))
        }
        return b.build()
    }

    fun kline(c: Contract, period: String, now: Long): MarketProto.KlineResp? {
        val seconds = PERIODS[period] ?: return null
        val start = now / 1000 / seconds * seconds * 1000
        val samples = (0..20).map { price(c, start + (now - start) * it / 20) }
        return MarketProto.KlineResp.newBuilder().setPeriod(period).addKlines(MarketProto.Kline.newBuilder()
            .setOPEN(price(c, start).toPlainString()).setCLOSE(price(c, now).toPlainString())
            .setHIGH(samples.max().toPlainString()).setLOW(samples.min().toPlainString())
            .setCOUNT(((now - start) / 1000 * 3).toString()).setTS(start / 1000)).build()
    }

    fun fundingRate(now: Long): String =
        BigDecimal(0.0001 * (1 + sin(2 * PI * now / DAY))).setScale(6, RoundingMode.HALF_UP).toPlainString()

    fun funding(now: Long): MarketProto.FundingRateResp {
        val next = (now / FUNDING + 1) * FUNDING
        return MarketProto.FundingRateResp.newBuilder().setCurrFundingRate(fundingRate(now))
            .setCurrFundingTime(next).setRemainSeconds((next - now) / 1000).setTotalCircleSeconds(FUNDING / 1000).build()
    }

    // ---- an account's assets ----

    fun accountResp(a: Account, now: Long): MarketProto.AccountResp {
        val btc = price(contracts[0], now)
        fun coins(area: String) = (a.balances[area] ?: emptyMap<String, BigDecimal>()).map { (coin, amount) ->
            MarketProto.Coin.newBuilder().setCoinType(coin).setAvailAsset(amount.toPlainString())
                .setTotalAsset(amount.toPlainString()).setFreezeAsset("0").setWalletBalance(amount.toPlainString())
                .setRealBalance("0").setUnrealBalance("0").setTotalUseMargin("0").setUsed("0").build()
        }
        fun usdt(area: String) = a.balance(area)
        fun cny(v: BigDecimal) = v.multiply(usdCny).setScale(2, RoundingMode.HALF_UP).toPlainString()
        fun btc(v: BigDecimal) = v.divide(btc, 8, RoundingMode.HALF_UP).toPlainString()
        val total = usdt("wallet") + usdt("otc") + usdt("perpetual")
        return MarketProto.AccountResp.newBuilder().setType("ALL").setUsdtValue(total.toPlainString()).setCnyValue(cny(total))
            .setWallet(MarketProto.Wallet.newBuilder().addAllCoins(coins("wallet")).setUsdtValue(usdt("wallet").toPlainString())
                .setCnyValue(cny(usdt("wallet"))).setBtcValue(btc(usdt("wallet"))))
            .setOtc(MarketProto.Otc.newBuilder().addAllCoins(coins("otc")).setUsdtValue(usdt("otc").toPlainString())
                .setCnyValue(cny(usdt("otc"))).setBtcValue(btc(usdt("otc"))))
            .setPerpetual(MarketProto.Perpetual.newBuilder().addAllCoins(coins("perpetual")).setUsdtValue(usdt("perpetual").toPlainString())
                .setCnyValue(cny(usdt("perpetual"))).setBtcValue(btc(usdt("perpetual"))))
            .build()
    }

    fun asset(a: Account, c: Contract): MarketProto.AssetResp {
        val lever = (a.levers[c.id] ?: c.defaultLeverage).toString()
        val balance = a.balance("perpetual").toPlainString()
        return MarketProto.AssetResp.newBuilder().setInstrumentId(c.id).setAvailable(available(a).toPlainString()).setBalance(balance)
            .setClearCurrency("USDT").setFrozenMargin("0").setIsCrossMargin("1").setLever(lever).setLongLever(lever)
            .setShortLever(lever).setUnrealBalance("0").setRealBalance("0").setMargin("0").build()
    }

    // Name, country and ID number are the ones the identity check was submitted with.
    fun accountInfo(a: Account, token: String): Map<String, Any?> =
        (desk.identities[a.clientId]?.submitted ?: emptyMap<String, Any?>()).let { id -> mapOf(
        "clientId" to a.clientId, "userId" to a.clientId, "accountId" to a.clientId, "memberId" to a.clientId,
        "token" to token, "email" to a.email, "phone" to a.phone, "maskEmail" to mask(a.email), "maskPhone" to mask(a.phone),
        "clientName" to a.clientName.ifEmpty { id["name"]?.toString().orEmpty() },
        "country" to id["country"], "identifiedCardNo" to id["identityNo"], "isBindAssetPassword" to if (a.assetPassword.isEmpty()) 0 else 1,
        "recommendCode" to a.recommendCode, "recommendUrl" to "https://127.0.0.1/register?code=${a.recommendCode}",
        "mobileArea" to a.mobileArea, "openPhone" to a.openPhone,
        "openEmail" to a.openEmail, "openGoogle" to a.openGoogle, "googleCodeKey" to a.googleKey, "tag" to 0, "kycLevel" to 0, "isRealName" to 0, "accountType" to 0
    ) }

    private fun mask(s: String) = if (s.length < 5) s else s.take(2) + "****" + s.takeLast(3)

    companion object {
        const val DAY = 86_400_000L
        const val FUNDING = 8 * 3_600_000L
        val PERIODS = mapOf("1min" to 60L, "5min" to 300L, "15min" to 900L, "30min" to 1800L, "1hour" to 3600L,
            "4hour" to 14400L, "1day" to 86400L, "1week" to 604800L, "1month" to 2592000L)
    }
}
