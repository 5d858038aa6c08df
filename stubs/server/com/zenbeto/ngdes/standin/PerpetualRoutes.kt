// Stand-in for the exchange's server, written for this project's tests: perpetual trading.
// Plain bookkeeping, no matching engine: a market order fills at once at the current price, a
// limit order waits among the account's open orders until it is cancelled. Opening adds to the
// position of that side ("2" long, "3" short); closing takes from it and books the profit into
// the perpetual balance. Margin = price x volume x volumeMultiple / lever. Stop orders only wait.
package com.zenbeto.ngdes.standin

import com.ourbit.market.v3.proto.MarketProto
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class PerpetualDesk {
    private val ids = AtomicLong(100_000)
    fun nextId() = ids.incrementAndGet()
    // clientId -> filled and cancelled orders, the newest first (historyOrderPage)
    val history = ConcurrentHashMap<String, CopyOnWriteArrayList<Map<String, Any?>>>()
    // orderId -> its fills (tradesOfOrder)
    val fills = ConcurrentHashMap<String, List<Map<String, Any?>>>()
}

private fun Contract.margin(price: BigDecimal, volume: Long, lever: Int): BigDecimal =
    price.multiply(BigDecimal(volume)).multiply(BigDecimal(volumeMultiple)).divide(BigDecimal(lever), 8, RoundingMode.HALF_UP)

fun ExchangeState.lever(a: Account, c: Contract) = a.levers[c.id] ?: c.defaultLeverage

// Margin held by positions and by open orders that open one.
fun ExchangeState.usedMargin(a: Account): BigDecimal =
    a.positions.fold(BigDecimal.ZERO) { s, p -> s + BigDecimal(p.useMargin) } +
        a.orders.filter { it.combOffsetFlag == "0" }.fold(BigDecimal.ZERO) { s, o -> s + BigDecimal(o.orderSum) }

fun ExchangeState.available(a: Account): BigDecimal = a.balance("perpetual") - usedMargin(a)

private fun stopSide(positionSide: String) = if (positionSide == "2") "0" else "1"

// Rebuilds a position's computed fields (profit, closable volume, its stop orders) at time now.
private fun ExchangeState.position(a: Account, c: Contract, side: String, volume: Long, avg: BigDecimal, lever: Int, now: Long): MarketProto.Position {
    val close = price(c, now)
    val sign = if (side == "2") BigDecimal.ONE else BigDecimal.ONE.negate()
    val margin = c.margin(avg, volume, lever)
    val pl = close.subtract(avg).multiply(sign).multiply(BigDecimal(volume)).multiply(BigDecimal(c.volumeMultiple))
    val force = avg.multiply(BigDecimal.ONE - sign.divide(BigDecimal(lever), 8, RoundingMode.HALF_UP)).setScale(c.priceDecimals, RoundingMode.HALF_UP)
    val closing = a.orders.filter { it.instrumentId == c.id && it.combOffsetFlag == "1" && it.direction == (if (side == "2") "1" else "0") }
        .sumOf { it.orderVolume.toLong() }
    val stops = a.stopOrders.filter { it.instrumentId == c.id && it.direction == stopSide(side) }
    val profits = stops.filter { it.triggerOrderType == 1 }
    val losses = stops.filter { it.triggerOrderType == 2 }
    return MarketProto.Position.newBuilder().setInstrumentId(c.id).setInstrumentName(c.name).setClientId(a.clientId)
        .setDirection(side).setDirectionName(if (side == "2") "Long" else "Short").setPosition(volume.toString())
        .setOpenAvgPrice(avg.setScale(c.priceDecimals, RoundingMode.HALF_UP).toPlainString()).setLever(lever.toString())
        .setUseMargin(margin.setScale(4, RoundingMode.HALF_UP).toPlainString())
        .setFloatingPL(pl.setScale(4, RoundingMode.HALF_UP).toPlainString())
        .setFloatingPLRate(if (volume == 0L) "0" else pl.multiply(BigDecimal(100)).divide(margin, 2, RoundingMode.HALF_UP).toPlainString())
        .setForceClosePrice(force.toPlainString()).setBankruptPrice(force.toPlainString()).setUnit("USDT")
        .setFirePrice(price(c, now - 3000).toPlainString()).setIsCrossMargin("1").setPriceDecimals(c.priceDecimals.toString())
        .setEveningUp((volume - closing).coerceAtLeast(0).toString()).setRecommendCode(a.recommendCode)
        .setStopProfitOrderNum(profits.size.toString()).setLossProfitOrderNum(losses.size.toString())
        .setProfitQueueFirstPrice(profits.firstOrNull()?.stopPrice?.toString() ?: "")
        .setProfitQueueFirstVolume(profits.firstOrNull()?.triggerVolume?.toString() ?: "")
        .setLossQueueFirstPrice(losses.firstOrNull()?.stopPrice?.toString() ?: "")
        .setLossQueueFirstVolume(losses.firstOrNull()?.triggerVolume?.toString() ?: "")
        .setProfitOrderUsedPosition(profits.sumOf { it.triggerVolume }.toString())
        .setLossOrderUsedPosition(losses.sumOf { it.triggerVolume }.toString()).build()
}

// Every position with its computed fields at time now; a position of 0 is left out.
fun ExchangeState.positionsAt(a: Account, now: Long): List<MarketProto.Position> =
    a.positions.filter { it.position.toLong() > 0 }.map { p ->
        position(a, contract(p.instrumentId)!!, p.direction, p.position.toLong(), BigDecimal(p.openAvgPrice), p.lever.toInt(), now)
    }

// Brings every position's computed fields up to date; a position of 0 is dropped.
fun ExchangeState.refreshPositions(a: Account, now: Long = System.currentTimeMillis()) {
    val fresh = positionsAt(a, now)
    a.positions.clear()
    a.positions.addAll(fresh)
}

private fun name(open: Boolean, buy: Boolean) = (if (open) "Open " else "Close ") + (if (buy == open) "long" else "short")

// Fills an order whole at price: moves the position, books a closing profit, records the fill and the history.
private fun ExchangeState.fill(a: Account, c: Contract, o: MarketProto.RealOrder, price: BigDecimal, now: Long) {
    val open = o.combOffsetFlag == "0"
    val side = if ((o.direction == "0") == open) "2" else "3"
    val volume = o.orderVolume.toLong()
    val old = a.positions.firstOrNull { it.instrumentId == c.id && it.direction == side }
    val oldVolume = old?.position?.toLong() ?: 0
    val oldAvg = old?.let { BigDecimal(it.openAvgPrice) } ?: price
    val lever = lever(a, c)
    var profit = BigDecimal.ZERO
    val next = if (open) {
        val avg = oldAvg.multiply(BigDecimal(oldVolume)).add(price.multiply(BigDecimal(volume)))
            .divide(BigDecimal(oldVolume + volume), 8, RoundingMode.HALF_UP)
        position(a, c, side, oldVolume + volume, avg, lever, now)
    } else {
        val sign = if (side == "2") BigDecimal.ONE else BigDecimal.ONE.negate()
        profit = price.subtract(oldAvg).multiply(sign).multiply(BigDecimal(volume)).multiply(BigDecimal(c.volumeMultiple))
        a.balances.getOrPut("perpetual") { ConcurrentHashMap() }.merge("USDT", profit, BigDecimal::add)
        position(a, c, side, oldVolume - volume, oldAvg, lever, now)
    }
    old?.let { a.positions.remove(it) }
    a.positions.add(0, next)
    if (open) {
        addStops(a, c.id, o.stopProfitPrice, o.stopLossPrice, stopSide(side), "2", 0, now)
    }
    refreshPositions(a, now)
    val turnover = price.multiply(BigDecimal(volume)).multiply(BigDecimal(c.volumeMultiple)).setScale(4, RoundingMode.HALF_UP)
    perpetual.fills[o.orderId] = listOf(mapOf("tradeId" to perpetual.nextId().toString(), "orderSysID" to o.orderId,
        "instrumentId" to c.id, "instrumentName" to c.name, "direction" to o.direction, "offsetFlag" to o.combOffsetFlag,
        "price" to price.toPlainString(), "priceWithSymbol" to price.toPlainString() + " USDT", "volume" to volume.toString(),
        "tradeSum" to turnover.toPlainString(), "turnover" to turnover.toPlainString(), "transfee" to "0", "dealTransfee" to "0",
        "closeProfit" to profit.setScale(4, RoundingMode.HALF_UP).toPlainString(),
        "closeProfitWithSymbol" to profit.setScale(4, RoundingMode.HALF_UP).toPlainString() + " USDT",
        "tradeTime" to now.toString(), "priceDecimals" to c.priceDecimals.toString(), "amountDecimals" to "0", "lever" to lever.toString()))
    record(a, c, o.toBuilder().setTradeVolume(o.orderVolume).setTurnover(turnover.toPlainString()).setOrderStatus("2")
        .setOrderStatusName("Filled").setUpdateTime(now.toString()).build(), price, profit)
}

private fun ExchangeState.record(a: Account, c: Contract, o: MarketProto.RealOrder, price: BigDecimal?, profit: BigDecimal) {
    perpetual.history.getOrPut(a.clientId) { CopyOnWriteArrayList() }.add(0, mapOf(
        "orderSysId" to o.orderId, "orderLocalId" to o.orderId, "instrumentId" to c.id, "instrumentName" to c.name,
        "direction" to o.direction, "directionName" to o.directionName, "combOffsetFlag" to o.combOffsetFlag,
        "combOffsetFlagName" to o.combOffsetFlagName, "orderPriceType" to o.orderPriceType,
        "orderPriceTypeName" to o.orderPriceTypeName, "orderType" to o.orderType, "orderTypeName" to o.orderTypeName,
        "limitPrice" to o.limitPrice, "currentPrice" to (price?.toPlainString() ?: "0"), "lever" to o.lever,
        "volumeTotalOriginal" to o.orderVolume, "volumeTraded" to o.tradeVolume, "orderStatus" to o.orderStatus,
        "orderStatusName" to o.orderStatusName, "orderSum" to o.orderSum, "margin" to o.orderSum, "turnover" to o.turnover,
        "transfee" to "0", "closeProfit" to profit.setScale(4, RoundingMode.HALF_UP).toPlainString(),
        "orderTime" to o.createTime, "insertTime" to o.createTime, "priceDecimals" to c.priceDecimals.toString(),
        "amountDecimals" to "0", "clearCurrency" to "USDT", "isInverse" to "0"))
}

private fun ExchangeState.addStops(a: Account, id: String, profit: String, loss: String, side: String, type: String, volume: Long, now: Long) {
    listOf(1 to profit, 2 to loss).filter { it.second.toDoubleOrNull()?.let { p -> p > 0 } == true }.forEach { (kind, p) ->
        a.stopOrders.add(MarketProto.StopOrder.newBuilder().setId(perpetual.nextId()).setInstrumentId(id)
            .setStopPrice(p.toDouble()).setTriggerVolume(volume).setTriggerType(type.toIntOrNull() ?: 2).setTriggerOrderType(kind)
            .setDirection(side).setOrderTypeName(if (kind == 1) "Take profit" else "Stop loss").setOrderTime(otc.time(now)).build())
    }
}

// Candles of seconds each from start to end (ms, end capped at now), the oldest first.
private fun ExchangeState.klines(c: Contract, period: String, seconds: Long, start: Long, end: Long): MarketProto.KlineResp {
    val step = seconds * 1000
    val b = MarketProto.KlineResp.newBuilder().setPeriod(period)
    var t = start / step * step
    while (t < end) {
        val samples = (0..10).map { price(c, minOf(t + step * it / 10, end)) }
        b.addKlines(MarketProto.Kline.newBuilder().setOPEN(samples.first().toPlainString()).setCLOSE(samples.last().toPlainString())
            .setHIGH(samples.max().toPlainString()).setLOW(samples.min().toPlainString())
            .setCOUNT((seconds * 3).toString()).setTS(t / 1000))
        t += step
    }
    return b.build()
}

private fun result(value: Any?, message: String) = ExchangeHttp.json(mapOf("code" to "0", "message" to message, "result" to value))

private fun done(message: String) = ExchangeHttp.json(mapOf("code" to "0", "message" to message, "data" to null))

fun ExchangeHttp.perpetualRoutes() {
    val desk = state.perpetual
    routes["tradebff/market/v1/fundingRate"] = { ExchangeHttp.proto(state.funding(System.currentTimeMillis())) }
    // An empty period is one day, as the app reads it.
    routes["tradebff/market/v1/klineHistory"] = { r ->
        val c = state.contract(r.str("instrumentId"))
        val period = r.str("period").ifEmpty { "1day" }
        val seconds = ExchangeState.PERIODS[period]
        val start = r.str("startTime").toLongOrNull()
        val end = r.str("endTime").toLongOrNull()?.coerceAtMost(System.currentTimeMillis())
        if (c == null || seconds == null || start == null || end == null || end - start > seconds * 1000 * 1500)
            ExchangeHttp.fail("1", "Bad instrumentId, period or time range", 400)
        else ExchangeHttp.proto(state.klines(c, period, seconds, start, end))
    }
    routes["tradebff/order/v1/ext/asset"] = { r ->
        val a = r.account
        val c = state.contract(r.str("instrumentId"))
        if (a == null) ExchangeHttp.signedOut()
        else if (c == null) ExchangeHttp.fail("1", "Unknown instrumentId", 400)
        else ExchangeHttp.proto(state.asset(a, c))
    }
    routes["tradebff/order/v1/ext/positionList"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.signedOut() else {
            state.refreshPositions(a)
            ExchangeHttp.proto(MarketProto.PositionResp.newBuilder().setType("FULL")
                .addAllPositions(a.positions.filter { r.str("instrumentId").isEmpty() || it.instrumentId == r.str("instrumentId") }).build())
        }
    }
    routes["tradebff/order/v1/ext/realOrders"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.signedOut()
        else ExchangeHttp.proto(MarketProto.OrderResp.newBuilder()
            .addAllOrders(a.orders.filter { r.str("instrumentId").isEmpty() || it.instrumentId == r.str("instrumentId") }).build())
    }
    // {queryAll: true} or one position's orders of one kind {instrumentId, posiDirection, triggerOrderType}.
    routes["tradebff/stopOrder/v1/ext/stopOrdersByInstrument"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.signedOut()
        else ExchangeHttp.proto(MarketProto.StopOrderResp.newBuilder().addAllStopOrders(a.stopOrders.filter {
            r.str("queryAll") == "true" || (it.instrumentId == r.str("instrumentId") &&
                it.direction == stopSide(r.str("posiDirection")) && it.triggerOrderType.toString() == r.str("triggerOrderType"))
        }).build())
    }
    // direction 0 buy / 1 sell; orderPriceType 2 limit / 5 market; combOffsetFlag 0 open / 1 close.
    routes["tradebff/order/v1/ext/sendPerpetualOrder"] = route@{ r ->
        val a = r.account ?: return@route ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
        val c = state.contract(r.str("instrumentId")) ?: return@route ExchangeHttp.fail("1", "Unknown instrumentId")
        val now = System.currentTimeMillis()
        val volume = r.str("volumeTotalOriginal").toLongOrNull()?.takeIf { it > 0 }
            ?: return@route ExchangeHttp.fail("4001", "Enter a volume")
        val buy = r.str("direction") == "0"
        val open = r.str("combOffsetFlag") != "1"
        val limit = r.str("orderPriceType") == "2"
        val price = if (limit) r.str("limitPrice").toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
            ?: return@route ExchangeHttp.fail("4002", "Enter a price") else state.price(c, now)
        val lever = state.lever(a, c)
        val margin = c.margin(price, volume, lever)
        if (open && margin > state.available(a)) return@route ExchangeHttp.fail("4003", "Insufficient available balance")
        if (!open) {
            val p = a.positions.firstOrNull { it.instrumentId == c.id && it.direction == (if (buy) "3" else "2") }
            if (p == null || p.eveningUp.toLong() < volume) return@route ExchangeHttp.fail("4004", "Not enough position to close")
        }
        val o = MarketProto.RealOrder.newBuilder().setOrderId(desk.nextId().toString()).setInstrumentId(c.id)
            .setInstrumentName(c.name).setOrderVolume(volume.toString()).setTradeVolume("0").setOrderType(if (open) "0" else "1")
            .setOrderTypeName(name(open, buy)).setOrderPriceType(if (limit) "2" else "5")
            .setOrderPriceTypeName(if (limit) "Limit" else "Market").setCombOffsetFlag(if (open) "0" else "1")
            .setCombOffsetFlagName(if (open) "Open" else "Close").setDirection(if (buy) "0" else "1")
            .setDirectionName(if (buy) "Buy" else "Sell").setLever(lever.toString())
            .setLimitPrice(if (limit) price.toPlainString() else "0").setOrderStatus("1").setOrderStatusName("Open")
            .setOrderSum(if (open) margin.setScale(4, RoundingMode.HALF_UP).toPlainString() else "0")
            .setCreateTime(now.toString()).setUpdateTime(now.toString()).setFee("0").setTurnover("0")
            .setStopProfitPrice(r.str("stopProfitPrice").ifEmpty { "0" }).setStopLossPrice(r.str("stopLossPrice").ifEmpty { "0" }).build()
        if (limit) {
            a.orders.add(0, o)
            state.refreshPositions(a, now)
        } else state.fill(a, c, o, price, now)
        result(o.orderId, "Order placed")
    }
    routes["tradebff/order/v1/ext/cancelPerpetualOrder"] = { r ->
        val a = r.account
        val o = a?.orders?.firstOrNull { it.orderId == r.str("orderId") }
        if (a == null) ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
        else if (o == null) ExchangeHttp.fail("4005", "No such open order")
        else {
            a.orders.remove(o)
            state.record(a, state.contract(o.instrumentId)!!, o.toBuilder().setOrderStatus("5").setOrderStatusName("Cancelled").build(), null, BigDecimal.ZERO)
            state.refreshPositions(a)
            done("Order cancelled")
        }
    }
    routes["tradebff/order/v1/ext/cancelAllPerpetualOrder"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again") else {
            a.orders.toList().forEach { o ->
                a.orders.remove(o)
                state.record(a, state.contract(o.instrumentId)!!, o.toBuilder().setOrderStatus("5").setOrderStatusName("Cancelled").build(), null, BigDecimal.ZERO)
            }
            state.refreshPositions(a)
            done("All orders cancelled")
        }
    }
    // Cancels the closing orders, then closes every position at the market.
    routes["tradebff/order/v1/ext/closeAllPositions"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again") else {
            val now = System.currentTimeMillis()
            a.orders.removeAll { it.combOffsetFlag == "1" }
            a.positions.toList().forEach { p ->
                val c = state.contract(p.instrumentId)!!
                val buy = p.direction == "3"
                state.fill(a, c, MarketProto.RealOrder.newBuilder().setOrderId(desk.nextId().toString()).setInstrumentId(c.id)
                    .setInstrumentName(c.name).setOrderVolume(p.position).setOrderType("1").setOrderTypeName(name(false, buy))
                    .setOrderPriceType("5").setOrderPriceTypeName("Market").setCombOffsetFlag("1").setCombOffsetFlagName("Close")
                    .setDirection(if (buy) "0" else "1").setDirectionName(if (buy) "Buy" else "Sell").setLever(p.lever)
                    .setLimitPrice("0").setOrderSum("0").setCreateTime(now.toString()).build(), state.price(c, now), now)
            }
            result(null, "All positions closed")
        }
    }
    routes["tradebff/order/v1/ext/setPositionLevel"] = { r ->
        val a = r.account
        val c = state.contract(r.str("instrumentId"))
        val value = r.str("value").toIntOrNull()
        when {
            a == null -> ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
            c == null -> ExchangeHttp.fail("1", "Unknown instrumentId")
            value == null || value < 1 || value > c.maxLeverage -> ExchangeHttp.fail("4006", "Leverage must be 1 to ${c.maxLeverage}")
            a.orders.any { it.instrumentId == c.id } -> ExchangeHttp.fail("4007", "Cancel the open orders of this contract first")
            else -> {
                a.levers[c.id] = value
                a.positions.filter { it.instrumentId == c.id }.forEach { p ->
                    a.positions[a.positions.indexOf(p)] = p.toBuilder().setLever(value.toString()).build()
                }
                state.refreshPositions(a)
                result(value.toString(), "Leverage set")
            }
        }
    }
    // triggerOrderType 1 take profit / 2 stop loss; triggerType 1 limit / 2 market (triggerVolume 0: the whole position).
    routes["tradebff/stopOrder/v1/ext/applyStopOrder"] = route@{ r ->
        val a = r.account ?: return@route ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
        val side = if (r.str("direction") == "0") "2" else "3"
        val p = a.positions.firstOrNull { it.instrumentId == r.str("instrumentId") && it.direction == side }
            ?: return@route ExchangeHttp.fail("4008", "No position to protect")
        val price = (if (r.str("triggerOrderType") == "1") r.str("stopProfitPrice") else r.str("stopLossPrice")).toDoubleOrNull()
        if (price == null || price <= 0) return@route ExchangeHttp.fail("4002", "Enter a price")
        val volume = r.str("triggerVolume").toLongOrNull() ?: 0
        if (volume < 0 || volume > p.position.toLong()) return@route ExchangeHttp.fail("4001", "Volume exceeds the position")
        val kind = r.str("triggerOrderType")
        state.addStops(a, p.instrumentId, if (kind == "1") price.toString() else "", if (kind == "2") price.toString() else "",
            r.str("direction"), r.str("triggerType"), volume, System.currentTimeMillis())
        state.refreshPositions(a)
        result(null, "Order placed")
    }
    routes["tradebff/stopOrder/v1/ext/cancelStopOrder"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
        else if (!a.stopOrders.removeIf { it.id.toString() == r.str("stopOrderId") }) ExchangeHttp.fail("4005", "No such stop order")
        else done("Order cancelled").also { state.refreshPositions(a) }
    }
    // {} cancels them all; {instrumentId, posiDirection, triggerOrderType} those of one position and kind.
    routes["tradebff/stopOrder/v1/ext/cancelAllStopOrder"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again") else {
            a.stopOrders.removeIf {
                r.str("instrumentId").isEmpty() || (it.instrumentId == r.str("instrumentId") &&
                    it.direction == stopSide(r.str("posiDirection")) && it.triggerOrderType.toString() == r.str("triggerOrderType"))
            }
            state.refreshPositions(a)
            ExchangeHttp.ok(ArrayList<Any>())
        }
    }
    routes["tradebff/order/v1/ext/historyOrderPage"] = { r ->
        val a = r.account
        if (a == null) ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again") else {
            val all = (desk.history[a.clientId] ?: emptyList<Map<String, Any?>>()).filter {
                r.str("instrumentId").isEmpty() || it["instrumentId"] == r.str("instrumentId")
            }
            val page = r.str("page").toIntOrNull() ?: 1
            val size = r.str("length").toIntOrNull() ?: 20
            ExchangeHttp.ok(mapOf("pagerInfo" to mapOf("current" to page, "pageSize" to size, "total" to all.size),
                "result" to all.drop((page - 1) * size).take(size)))
        }
    }
    routes["tradebff/order/v1/ext/tradesOfOrder"] = { r ->
        val fills = desk.fills[r.str("orderId")] ?: emptyList()
        if (r.account == null) ExchangeHttp.fail(ExchangeHttp.NEED_SIGNIN, "Please sign in again")
        else ExchangeHttp.ok(mapOf("pagerInfo" to mapOf("current" to 1, "pageSize" to 20, "total" to fills.size), "result" to fills))
    }
}
