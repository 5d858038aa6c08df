/*
 * Holds the order-entry state of a perpetual-contract trading screen as strings and turns market
 * data, balance, leverage and user input into derived figures: the most contracts that can be
 * opened, the chosen count, its coin and USDT equivalents, the estimated cost and an estimated
 * liquidation price. Inputs arrive through setters such as setItemInfo, setBidAndAksPrice,
 * setMAvailable, setPlaceOrderPriceChanged and setPlaceOrderNumChanged, which funnel into
 * setOrderNumOrPriceChanged to recompute btc, usdt, commissionCost and, for limit orders,
 * orderNum. The per-market contract value is read from PriceDecimalsUtil.contractValueMap keyed by
 * GlobalValue.selectMarketId. Fields start at DEFAULT_PRICE, and where a calculation sits in a try
 * block a failure sets its result back to that marker or a fallback string such as "--" or "0.0".
 * Changes are announced by posting true to Boolean LiveData flags, while the values stay in the
 * public fields.
 */
package com.zenbeto.ngdes.model

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.dialogs.PlaceAnOrderDialog
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.keepDecimalsLimitRepairZero
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import timber.log.Timber

class PerpetualTradeViewModel : BaseViewModel() {

    /**
     * Marker for no value that the price and quantity fields start at and return to; it is tested
     * by string equality, so a numerically equal text such as "-100000.0" does not match, except
     * in marketPriceOrderNum, which compares as Double.
     */
    val DEFAULT_PRICE: String = "-100000"
    /**
     * Initial text of orderAboutProfit; nothing in this class writes that field afterwards, and
     * clear() leaves it alone.
     */
    val DEFAULT_BTC_AND_USDT: String = "≈0"

    /**
     * 价格
     */
    var close: String = DEFAULT_PRICE
    var high: String = DEFAULT_PRICE
    var low: String = DEFAULT_PRICE
    var lowerLimitPrice: String = DEFAULT_PRICE
    var uperLimitPirce: String = DEFAULT_PRICE
    var indexPrice: String = DEFAULT_PRICE
    var colorShow: String = DEFAULT_PRICE
    /**
     * Balance as stored by setMAvailable, formatted to four decimals; clear() does not reset it,
     * so a market switch keeps the old balance until a different value arrives.
     */
    var available: String = DEFAULT_PRICE
    var firePrice: String = DEFAULT_PRICE
    /**
     * Best bid and ask come from setBidAndAksPrice; a value of exactly zero makes getPrice and
     * updataOrderNumPrice fall back to close.
     */
    var bidPrice: String = DEFAULT_PRICE
    var askPrice: String = DEFAULT_PRICE

    /**
     * Entered limit price; setPlaceOrderPriceChanged stores an empty entry as DEFAULT_PRICE.
     */
    var placeOrderPrice: String = DEFAULT_PRICE
    var placeOrderNum: String = DEFAULT_PRICE
    var commissionCost: String = DEFAULT_PRICE
    /**
     * Most whole contracts the balance can open, computed by updataOrderNum; it is the base for
     * the slider percentage and getOrderPercentageNum.
     */
    var orderNum: String = DEFAULT_PRICE
    /**
     * Coin amount and USDT value of placeOrderNum, kept in step by setOrderNumOrPriceChanged.
     */
    var btc: String = DEFAULT_PRICE
    var usdt: String = DEFAULT_PRICE
    var orderAboutProfit: String = DEFAULT_BTC_AND_USDT
    var commissionCostText: String = DEFAULT_PRICE

    /**
     * 合约设置的杠杆倍数
     */
    var orderLever = -1

    /**
     * 可设置合约最大杠杆倍数
     */
    var orderLeverageMax = -1

    /**
     * Slider percent written by updataPlaceOrderNumProgress as placeOrderNum / orderNum * 100
     * without clamping, so a typed count above orderNum gives more than 100.
     */
    var placeOrderNumSeekBarProgress = 0

    //做多
    val ORDER_BUY = 0

    //做空
    val ORDER_SELL = 1

    //限价
    val ORDER_TYPE_LIMIT = 0

    //市价
    val ORDER_TYPE_MARKET = 1

    /**
     * The public setters take Booleans that map onto these Int constants: true means buy or limit.
     */
    var orderDirection = ORDER_BUY
    var orderType = ORDER_TYPE_LIMIT

    /**
     * 币数量的小数位数，由当前合约面值决定
     */
    var btcAccuracy = -1
        get() {
            // The map value must be a Float here. Example: 0.01f gives "0.01", so 2 decimals; 1.0f
            // gives "1.0", whose fraction is 0, so 0 decimals. An exponent form is first written
            // out in plain digits, so 1.0E-4 gives 4 decimals.
            val contractValue = PriceDecimalsUtil.contractValueMap[GlobalValue.selectMarketId]
            if (contractValue != null) {
                // stripTrailingZeros removes padding, for example 0.0100 becomes 0.01, before the
                // decimals are counted.
                val value = contractValue.toString().toBigDecimal().stripTrailingZeros().toPlainString()
                if (value.contains(".")) {
                    try {
                        // A fraction too long for Int makes toInt throw; the empty catch then
                        // falls through to return 0.
                        return if (value.split(".")[1].toInt() > 0) value.split(".")[1].length else 0
                    } catch (e: Exception) {
                    }
                }
            } else {
                // Without a map entry, ids containing BTC get 2 decimals and those containing
                // BCHUSDT get 1; BTC is tested first, so an id holding both gives 2.
                if (GlobalValue.selectMarketId.contains("BTC")) {
                    return 2
                }
                if (GlobalValue.selectMarketId.contains("BCHUSDT")) {
                    return 1
                }
            }
            return 0
        }

    //杠杆
    val leverUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //做多做空
    val directionUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //限价市价
    val orderTypeUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //行情信息
    val itemInfoUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //可交易
    val availableUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //币数量和USDT
    val btcAndUsdtUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //可开数量
    val orderNumUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //下单数量
    val placeOrderNumUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //下单数量比例
    val placeOrderNumProgressUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    /**
     * 切换币种，清空数据
     */
    fun clear() {
        // Resets the market-dependent prices and quantities; available, orderLever, direction,
        // type and orderAboutProfit are kept, and no LiveData flag is posted by this method.
        close = DEFAULT_PRICE
        high = DEFAULT_PRICE
        low = DEFAULT_PRICE
        lowerLimitPrice = DEFAULT_PRICE
        uperLimitPirce = DEFAULT_PRICE
        indexPrice = DEFAULT_PRICE
        colorShow = DEFAULT_PRICE
        firePrice = DEFAULT_PRICE
        bidPrice = DEFAULT_PRICE
        askPrice = DEFAULT_PRICE
        placeOrderPrice = DEFAULT_PRICE
        placeOrderNum = DEFAULT_PRICE
        commissionCost = DEFAULT_PRICE
        orderNum = DEFAULT_PRICE

        setPlaceOrderNumProgress(0)

        btc = DEFAULT_PRICE
        usdt = DEFAULT_PRICE

    }

    /**
     * 百分比计算出下单数量
     */
    fun setPlaceOrderNumProgress(progress: Int) {
        // Does nothing while orderNum is unset, so no count is derived from the marker, and unlike
        // setPlaceOrderNumChanged it does not refresh btc, usdt or cost.
        if (orderNum != DEFAULT_PRICE) {
            // The percent is cut to 8 decimals, multiplied by orderNum and rounded half up by
            // adding 0.5 before toInt truncates. Example: orderNum 130 at progress 33 gives 42.9,
            // plus 0.5 is 43.4, so placeOrderNum becomes "43".
            placeOrderNum = (orderNum.toBigDecimal()
                .multiply(
                    progress.toBigDecimal().divide(
                        100.toBigDecimal(),
                        8,
                        RoundingMode.DOWN
                    ).toPlainString().toBigDecimal()
                )
                .add(0.5.toBigDecimal()))
                .toInt().toString()
            placeOrderNumUpdate.postValue(true)
        }
    }

    /**
     * 下单数量和比例同步
     */
    fun setPlaceOrderNumChanged(placeOrderNum: String) {
        // Empty text becomes DEFAULT_PRICE, which makes setOrderNumOrPriceChanged clear btc and
        // usdt and reset the cost.
        this.placeOrderNum = if (placeOrderNum.isNullOrEmpty()) DEFAULT_PRICE else placeOrderNum
        setOrderNumOrPriceChanged()
    }

    /**
     * 下单价格变化
     */
    fun setPlaceOrderPriceChanged(placeOrderPrice: String) {
        // An empty price is stored as DEFAULT_PRICE, which in limit mode clears btc and usdt and
        // makes updataOrderNum report no openable count.
        this.placeOrderPrice = if (placeOrderPrice.isNullOrEmpty()) DEFAULT_PRICE else placeOrderPrice
        setOrderNumOrPriceChanged()
    }

    fun formatNun(num: String) {
        num.toInt()

    }

    /**
     * 设置可开合约数量
     */
    private fun updataOrderNum() {
        try {
            // The count needs a balance; without one it stays DEFAULT_PRICE. The margin factor
            // num2 is 1 / leverage to 10 decimals plus 0.0006, for leverage 20 that is 0.0506.
            orderNum = if (available != DEFAULT_PRICE) {
                //(保证金/交易对基础币种)/[(1 / 杠杆倍数) + 开仓手续费率 ]
                val num2 = 1.toBigDecimal().divide(
                    orderLever.toString().toBigDecimal(),
                    10,
                    RoundingMode.DOWN
                ).add("0.0006".toBigDecimal()).toPlainString()
                // A missing map entry fails the cast and lands in the catch, giving DEFAULT_PRICE;
                // going through Float and toString turns 0.001 into "0.001" for BigDecimal.
                val contractValue =
                    (PriceDecimalsUtil.contractValueMap[GlobalValue.selectMarketId] as Number).toFloat()
                        .toString()

                if (isLimitType()) {
                    if (placeOrderPrice == DEFAULT_PRICE) {
                        DEFAULT_PRICE
                    } else if (isBuyDirection()) {
                        // A buy limit priced at or above the ask, or a sell limit at or below the
                        // bid, is sized by marketPriceOrderNum; other limit prices use the entered
                        // price through limitPriceOrderNum.
                        if (placeOrderPrice.toDouble() >= askPrice.toDouble()) {
                            marketPriceOrderNum(contractValue, num2)
                        } else {
                            limitPriceOrderNum(contractValue, num2)
                        }
                    } else {
                        if (placeOrderPrice.toDouble() <= bidPrice.toDouble()) {
                            marketPriceOrderNum(contractValue, num2)
                        } else {
                            limitPriceOrderNum(contractValue, num2)
                        }
                    }
                } else {
                    marketPriceOrderNum(contractValue, num2)
                }
            } else {
                DEFAULT_PRICE
            }
        } catch (e: Exception) {
            orderNum = DEFAULT_PRICE
        }
        //避免出现负数情况
        if (orderNum.toLong() < 0) {
            // A negative count, for example when ask or bid still holds the negative marker, is
            // replaced by the marker.
            orderNum = DEFAULT_PRICE
        }

        // Posted on every call, even when orderNum did not change.
        orderNumUpdate.postValue(true)
    }

    /**
     * Display form of orderNum: the marker, any negative number and unparseable text all become 0.
     */
    fun getFormatOrderNum() = try {
        if (orderNum.toLong() < 0) {
            0L
        } else {
            orderNum.toLong()
        }
    } catch (e: Exception) {
        0L
    }

    /**
     * One contract costs price * contract value * num2, and the balance is divided by it with
     * scale 0 and RoundingMode.DOWN to keep whole contracts. Example: 50000 * 0.001 * 0.0506 =
     * 2.53, and 1000 / 2.53 = 395.25 gives "395".
     */
    private fun limitPriceOrderNum(contractValue: String, num2: String): String {
        val value2: String =
            placeOrderPrice.toBigDecimal()
                .multiply(contractValue.toBigDecimal())
                .multiply(num2.toBigDecimal()).toPlainString()
        return available.toBigDecimal()
            .divide(value2.toBigDecimal(), 0, RoundingMode.DOWN).toPlainString()
    }

    private fun marketPriceOrderNum(contractValue: String, num2: String): String {

        // Sizes at the ask or bid raised by 1%. Example: ask 50000 becomes 50500, one contract
        // costs 50500 * 0.001 * 0.0506 = 2.5553, and a balance of 1000 gives 391.
        val value = updataOrderNumPrice()

        // A price of "0.0" makes the divide throw ArithmeticException, which updataOrderNum
        // catches and turns into DEFAULT_PRICE.
        return if (value.toDouble() == DEFAULT_PRICE.toDouble()) {
            DEFAULT_PRICE
        } else {
            val value2: String =
                value.toBigDecimal()
                    .multiply(contractValue.toBigDecimal())
                    .multiply(num2.toBigDecimal()).toPlainString()
            return available.toBigDecimal()
                .divide(value2.toBigDecimal(), 0, RoundingMode.DOWN).toPlainString()
        }
    }

    /**
     * Logs the milliseconds since the previous call through the shared oldTime field; the first
     * call measures from 0, so it prints the full epoch time.
     */
    fun timberTime(log: String) {
        val current = System.currentTimeMillis()
        Timber.d(log + "   time = " + (current - oldTime))
        oldTime = current

    }

    /**
     * 开仓预计成本，手续费
     */
    private fun commissionCostChanged() {
        // No contract count means no cost.
        if (placeOrderNum == DEFAULT_PRICE) {
            commissionCost = DEFAULT_PRICE
        } else {
            try {
                // Same margin factor as updataOrderNum: 1 / leverage to 10 decimals plus 0.0006.
                val num2: String =
                    (1.toBigDecimal().divide(orderLever.toString().toBigDecimal(), 10, RoundingMode.DOWN)
                        .add("0.0006".toBigDecimal()).toPlainString())
                val contractValue =
                    (PriceDecimalsUtil.contractValueMap[GlobalValue.selectMarketId] as Number).toFloat()
                        .toString()

                var price: String
                // Limit orders are costed at the entered price, market orders at getPrice(), the
                // ask for buys or bid for sells with close as fallback.
                if (isLimitType()) {
                    //限价
                    price = placeOrderPrice
                } else {
                    //市价
                    price = getPrice()
                }

                // Cost is price * contractValue * contracts * num2. Example: 50000 * 0.001 * 130 *
                // 0.0506 = 328.9. If parsing fails, the catch resets commissionCost to
                // DEFAULT_PRICE.
                val value2: String = price.toBigDecimal()
                    .multiply(contractValue.toBigDecimal())
                    .multiply(placeOrderNum.toBigDecimal())
                    .multiply(num2.toBigDecimal()).toPlainString()
                // Formatted to 4 decimals; a negative or unparseable result shows as
                // DEFAULT_PRICE.
                commissionCost = formatDecimalNoComma(value2, 4).let {
                    try {
                        if (it.toDouble() < 0) DEFAULT_PRICE else it
                    } catch (e: Exception) {
                        DEFAULT_PRICE
                    }
                }

            } catch (e: Exception) {
                commissionCost = DEFAULT_PRICE
            }
        }
    }


    /**
     * Builds the confirmation dialog data from the arguments plus the current type, direction and
     * leverage; nothing here catches, so etPrice and num must parse or BigDecimal throws to the
     * caller. BigDecimal(Double) takes the double's exact binary value, so 50000 * 0.001 * 10
     * comes out slightly above 500 before formatting to 4 decimals.
     */
    fun getPlaceAnOrderDialogData(
        marketId: String, stopProfitPrice: String, stopLossPrice: String,
        etPrice: String, titleUnit: String, num: String, volumemultiple: Double, estimateStrongEvaluation: String
    ): PlaceAnOrderDialog.PlaceAnOrderDialogData {

        //委托总额
        var allAccount =
            keepDecimalsLimitRepairZero(etPrice.toBigDecimal().multiply(BigDecimal(volumemultiple))
                .multiply(num.toBigDecimal()).toPlainString(), 4) + " USDT"

        //开仓方向
        val direction = getResources().getString(
            if (isLimitType()) {
                //限价
                R.string.label_limit_order
            } else {
                //市价
                R.string.label_market_order
            }
        )
        //买涨、买跌
        val upOrdown = if (isBuyDirection()) {
            StringBuilder(direction).append(' ').append(getResources().getString(
                R.string.label_buy_open_in //买涨
            )).toString()
        } else {
            StringBuilder(direction).append(' ').append(getResources().getString(
                R.string.label_sell_open_out //卖跌
            )).toString()
        }

        //下单数量
        val account = num + getResources().getString(R.string.label_sheet) //张

        //全仓
        val lever = getResources()
            .getString(R.string.labelCrossMargin) + orderLever.toString() + "X"

        // Arguments are positional and follow the constructor order; the two Booleans come from
        // the current direction and type, not from the parameters.
        return PlaceAnOrderDialog.PlaceAnOrderDialogData(
            marketId,
            stopProfitPrice,
            stopLossPrice,
            upOrdown,
            titleUnit,
            etPrice,
            account,
            allAccount,
            lever,
            isBuyDirection(),
            isLimitType(),
            estimateStrongEvaluation
        )
    }

    /**
     * Strings are read from the application instance's resources, so they follow its current
     * configuration.
     */
    private fun getResources(): Resources {
        return NgdesApplication.instance.resources
    }

    /**
     * 计算下单可数量价格（当前价格上浮 1%）
     */
    fun updataOrderNumPrice(): String {
        // Picks the ask for buys and the bid for sells, falling back to close only when that side
        // parses to exactly 0; a parse failure in the inner try leaves price at 0.0.
        var value1 = kotlin.runCatching {
            var price = 0.0
            try {
                price = if (isBuyDirection()) {
                    if (askPrice.toDouble() == 0.0) close.toDouble() else askPrice.toDouble()
                } else {
                    if (bidPrice.toDouble() == 0.0) close.toDouble() else bidPrice.toDouble()
                }
            } catch (e: Exception) {
            }
            // Adds 1%: an ask of 50000 becomes 50500.0 and is returned as "50500.0".
            price += 0.01 * price
            price
        }.getOrElse {
            askPrice = DEFAULT_PRICE
            bidPrice = DEFAULT_PRICE
        }

        return (if (value1 == DEFAULT_PRICE) "0.0" else "$value1")


    }

    /*
     下单数量变化-》 张转币
    */
    private fun getBtc(placeOrderNum: String) = try {
        // Contracts times the market's contract value; 130 contracts at 0.001 give "0.130". A
        // missing map entry throws at !! and yields "0.00".
        placeOrderNum.toBigDecimal()
            .multiply(
                (PriceDecimalsUtil.contractValueMap[GlobalValue.selectMarketId]!! as Number).toFloat()
                    .toString().toBigDecimal()
            ).toPlainString()
    } catch (e: Exception) {
        "0.00"
    }

    private fun setOrderNumOrPriceChanged() {
        // btc is set first because both USDT branches multiply it by a price.
        btc = if (placeOrderNum == DEFAULT_PRICE) DEFAULT_PRICE else getBtc(placeOrderNum)
        if (isLimitType()) {
            // In limit mode, either value unset clears both results.
            if (placeOrderNum == DEFAULT_PRICE || placeOrderPrice == DEFAULT_PRICE) {
                //下单数量、下单价格是默认值，
                btc = DEFAULT_PRICE
                usdt = DEFAULT_PRICE
            } else {
                //转USDT
                usdt = formatDecimalNoComma(
                    placeOrderPrice.toBigDecimal().multiply(btc.toBigDecimal()).toPlainString(), 4
                )
            }
        } else {
            //转USDT
            val price = getPrice()
            if (price == DEFAULT_PRICE) {
                btc = DEFAULT_PRICE
                usdt = DEFAULT_PRICE
            } else {
                // Example: btc 0.130 at price 50000 gives 6500, formatted to 4 decimals.
                usdt = formatDecimalNoComma(
                    btc.toBigDecimal().multiply(price.toBigDecimal()).toPlainString(), 4
                )
            }
        }
        // Cost is refreshed after btc and usdt on every call, since it uses the same count and
        // price.
        commissionCostChanged()
        // Only limit mode recomputes orderNum here, as the limit count depends on placeOrderPrice;
        // market counts are refreshed by setBidAndAksPrice and setMAvailable.
        if (isLimitType()) {
            updataOrderNum()
        }
        btcAndUsdtUpdate.postValue(true)
    }

    fun getOrderPercentageNum(percentage: Float): String {
        // Adding 0.99999999999999 before truncating rounds any fraction up. Example: orderNum 395
        // at 0.25 gives 98.75, which becomes 99; an exact 50.0 stays 50. A negative product, as
        // from the marker, gives "0".
        return (orderNum.toLong() * percentage + 0.99999999999999).toLong().let {
            if (it > 0) "${it}" else 0.toString()
        }
    }

    /*
     预计强平价
     */
    fun getEstimateClosePrice(
        isHavePosition: Boolean,
        etPrice: String,
        openAvgPrice: String,
        position: String,
        positionET: String
    ): String {
        return try {
            // Without a balance the estimate is "0"; a parse failure or a division by zero, such
            // as a combined position of zero, returns "--".
            if (available == DEFAULT_PRICE) {
                "0"
            } else {
                // The contract value is read via the map value's toString here, without the Float
                // conversion used elsewhere; a missing entry gives "null", which fails to parse.
                val contractValue =
                    PriceDecimalsUtil.contractValueMap[GlobalValue.selectMarketId].toString()
                val averageOpeningPrice = getAverageOpeningPrice(isHavePosition, etPrice, openAvgPrice, position, positionET)
                //可用余额
                val available = available
                // (合约面值 * 当前持有仓位 * 开仓均价)/杠杆倍数
                val f: String = contractValue.toBigDecimal().multiply(position.toBigDecimal())
                    .multiply(openAvgPrice.toBigDecimal())
                    .divide(orderLever.toBigDecimal(), 10, RoundingMode.DOWN)
                    .toPlainString()

                //多仓：1。空仓 -1
                val s = if (isBuyDirection()) "1" else "-1"

                //加仓   持仓数额=(原有持仓币对数+新的持仓币对数)
                // 加仓价格=(之前持仓价格*之前仓位+当前开仓价格*当前仓位)/持仓数额
                //换算开仓价
                val p1: String = positionET.toBigDecimal().multiply(etPrice.toBigDecimal())
                    .add(position.toBigDecimal().multiply(openAvgPrice.toBigDecimal()).toPlainString().toBigDecimal())
                    .divide(positionET.toBigDecimal().add(position.toBigDecimal()).toPlainString().toBigDecimal(),
                        10, RoundingMode.DOWN).toPlainString()
                // Takes the combined position from getAverageOpeningPrice and the weighted price
                // p1 computed above; s makes the term negative for shorts.
                val f1: String = contractValue.toBigDecimal().multiply(averageOpeningPrice[1].toBigDecimal())
                    .multiply(s.toBigDecimal()).multiply(p1.toBigDecimal())
                    .toPlainString()
                // The combined position is scaled by 0.0056 - s, which is -0.9944 for longs and
                // 1.0056 for shorts.
                val m1: String = contractValue.toBigDecimal()
                    .multiply(positionET.toBigDecimal().add(position.toBigDecimal()).toPlainString().toBigDecimal())
                    .multiply(
                        0.005.toBigDecimal().add("0.0006".toBigDecimal())
                            .subtract(s.toBigDecimal()).toPlainString().toBigDecimal()
                    )
                    .toPlainString()
                val value1 = available.toBigDecimal().add(f.toBigDecimal())
                    .subtract(f1.toBigDecimal()).toPlainString().toBigDecimal()
                // Example: buy, no position held (position 0, openAvgPrice 0), positionET 100 at
                // etPrice 50000, contract value 0.001, leverage 20, available 1000: f = 0, p1 =
                // 50000, f1 = 5000, m1 = -0.09944, so (1000 - 5000) / -0.09944 gives about
                // 40225.26.
                value1.divide(m1.toBigDecimal(), 10, RoundingMode.DOWN).toPlainString()
            }
        } catch (e: Exception) {
            "--"
        }

    }

    // 开仓均价和持仓总数
    private fun getAverageOpeningPrice(
        isHavePosition: Boolean,
        etPrice: String,
        openAvgPrice: String,
        position: String,
        positionET: String
    ): Array<String> {
        //持仓币对数
        val totalPosition: String =
            position.toBigDecimal().add(positionET.toBigDecimal()).toPlainString()
        //之前仓位
        val oldPosition: String =
            openAvgPrice.toBigDecimal().multiply(position.toBigDecimal()).toPlainString()

        // Returns the average price and total position. With a position held, the new quantity is
        // weighted in, limit orders at getPrice() and market orders at etPrice. Example: 100 held
        // at 48000 plus 50 at 51000 gives 7,350,000 / 150 = 49000. A total of zero makes the
        // divide throw.
        val punningPrice = if (isHavePosition) { //加仓
            if (isLimitType()) {
                //限价
                getPrice().toBigDecimal().multiply(positionET.toBigDecimal())
                    .add(oldPosition.toBigDecimal())
                    .divide(totalPosition.toBigDecimal(), 8, RoundingMode.DOWN)
                    .toPlainString()
            } else {
                //市价
                etPrice.toBigDecimal().multiply(positionET.toBigDecimal())
                    .add(oldPosition.toBigDecimal())
                    .divide(totalPosition.toBigDecimal(), 8, RoundingMode.DOWN)
                    .toPlainString()
            }
        } else {
            // Without a position, limit orders take etPrice and market orders getPrice() directly.
            if (isLimitType()) {
                etPrice
            } else {
                getPrice()
            }
        }
        return arrayOf(punningPrice, totalPosition)
    }

    /*
    设置买卖一档的价格
     */
    fun setBidAndAksPrice(bidPrice: String, askPrice: String) {
        this.bidPrice = bidPrice
        this.askPrice = askPrice

        // Market counts depend on ask or bid, so they are recomputed here; limit counts are
        // recomputed inside setOrderNumOrPriceChanged, so either mode computes orderNum once per
        // call.
        if (!isLimitType()) {
            updataOrderNum()
        }
        setOrderNumOrPriceChanged()
    }

    /*
    设置可交易
     */
    fun setMAvailable(value: String) {
        // Formatted to 4 decimals before comparing, so updates that differ only beyond that
        // precision return early with no recomputation or posting.
        var value1 = formatDecimalNoComma(value, 4)

        if (available == value1) {
            return
        }
        available = value1

        if (!isLimitType()) {
            updataOrderNum()
        }
        setOrderNumOrPriceChanged()
        // Runs after orderNum was refreshed, so the slider reflects the new maximum.
        updataPlaceOrderNumProgress()
        availableUpdate.postValue(true)
    }

    //按下单数量同步比例进度
    fun updataPlaceOrderNumProgress() {
        // Needs both counts set; a zero orderNum is skipped to avoid dividing by zero, and a parse
        // failure leaves the previous progress.
        if (placeOrderNum != DEFAULT_PRICE && orderNum != DEFAULT_PRICE) {
            try {
                if (orderNum.toLong() != 0L) {
                    // Example: 43 of 130 gives 0.33076923 * 100 = 33.08, which toInt truncates to
                    // 33.
                    placeOrderNumSeekBarProgress = placeOrderNum.toBigDecimal()
                        .divide(orderNum.toBigDecimal(), 8, RoundingMode.DOWN).multiply(100.toBigDecimal()).toInt()
                    placeOrderNumProgressUpdate.postValue(true)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Same side choice as updataOrderNumPrice without the 1% markup: an ask of 50000 returns
     * "50000.0", and unparseable ask, bid or close give "0.0".
     */
    fun getPrice() = kotlin.runCatching {
        var price = 0.0
        try {
            price = if (isBuyDirection()) {
                if (askPrice.toDouble() == 0.0) close.toDouble() else askPrice.toDouble()
            } else {
                if (bidPrice.toDouble() == 0.0) close.toDouble() else bidPrice.toDouble()
            }
        } catch (e: Exception) {
        }
        price
    }.getOrElse {
        askPrice = DEFAULT_PRICE
        bidPrice = DEFAULT_PRICE
    }.let {
        if (it == DEFAULT_PRICE) "0.0" else "$it"
    }

    fun getFormatAskPrice() = try {
        // The marker, zero or unparseable text all display as "0.0".
        if (askPrice == DEFAULT_PRICE || askPrice.toDouble() == 0.0) "0.0" else askPrice
    } catch (e: Exception) {
        "0.0"
    }

    fun getFormatBidPrice() = try {
        if (bidPrice == DEFAULT_PRICE || bidPrice.toDouble() == 0.0) "0.0" else bidPrice
    } catch (e: Exception) {
        "0.0"
    }

    fun getFormatAskPriceContainClose() = try {
        // Falls back to close, which may itself still hold DEFAULT_PRICE.
        if (askPrice == DEFAULT_PRICE || askPrice.toDouble() == 0.0) close else askPrice
    } catch (e: Exception) {
        close
    }

    fun getFormatBidPriceContainClose() = try {
        if (bidPrice == DEFAULT_PRICE || bidPrice.toDouble() == 0.0) close else bidPrice
    } catch (e: Exception) {
        close
    }

    fun getNewClose() = try {
        // Also treats "--" as no price.
        if (close == DEFAULT_PRICE || close.toDouble() == 0.0 || close == "--") "0.0" else close
    } catch (e: Exception) {
        "0.0"
    }

    /*
    判断止盈止损价格限制
     */
    fun checkOrderStopProfitOrLoss(price: String, originalStopProfit: String, originalStopLoss: String, foo: () -> Unit) {
        // foo runs only when every check passes; the first failed check shows its toast and
        // returns, and an unparseable number is swallowed by the catch with neither a toast nor
        // foo.
        try {
            // An empty take-profit or stop-loss skips its checks.
            if (!originalStopProfit.isNullOrEmpty()) { //止盈
                if (originalStopProfit.toDouble() <= 0) {
                    return ToastUtil.showMessage(R.string.tips_place_an_order13)
                }
                //至少相差 0.01%
                if (isLimitType()) {
                    if (isBuyDirection()) {
                        if (askPrice == DEFAULT_PRICE || askPrice.toDouble() <= 0) {
                            return ToastUtil.showMessage(R.string.tips_get_close_price_error)
                        }
                        // Limit buys need the take profit at least 0.01% above the entered price:
                        // at 50000 it must exceed 50005.
                        if (originalStopProfit.toDouble() <= price.toDouble() * 1.0001
                        ) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order1)
                        }
                    } else {
                        if (bidPrice == DEFAULT_PRICE || bidPrice.toDouble() <= 0) {
                            return ToastUtil.showMessage(R.string.tips_get_close_price_error)
                        }

                        // Limit sells need it below 99.99% of the entered price: under 49995 at
                        // 50000.
                        if (originalStopProfit.toDouble() >= price.toDouble() * 0.9999
                        ) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order5)
                        }
                    }
                } else {
                    if (isBuyDirection()) {
                        if (askPrice == DEFAULT_PRICE || askPrice.toDouble() <= 0) {
                            return ToastUtil.showMessage(R.string.tips_get_close_price_error)
                        }
                        // Market orders compare against the current ask or bid instead of the
                        // entered price.
                        if (originalStopProfit.toDouble() <= askPrice.toDouble() * 1.0001
                        ) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order9)
                        }
                    } else {
                        if (bidPrice == DEFAULT_PRICE || bidPrice.toDouble() <= 0) {
                            return ToastUtil.showMessage(R.string.tips_get_close_price_error)
                        }
                        if (originalStopProfit.toDouble() >= bidPrice.toDouble() * 0.9999) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order11)
                        }
                    }
                }

            }
            if (!originalStopLoss.isNullOrEmpty()) { //止损
                if (originalStopLoss.toDouble() <= 0) {
                    return ToastUtil.showMessage(R.string.tips_place_an_order14)
                }
                //做多止损价不可高于开仓价，做空止损价不可低于开仓价
                if (isLimitType()) {
                    if (isBuyDirection()) {
                        if (bidPrice == DEFAULT_PRICE || bidPrice.toDouble() <= 0) {
                            return ToastUtil.showMessage(R.string.tips_get_close_price_error)
                        }
                        // A limit buy stop loss must lie below the entered price and also below
                        // 99.99% of the bid.
                        if (originalStopLoss.toDouble() >= price.toDouble()
                        ) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order3)
                        }
                        if (originalStopLoss.toDouble() >= bidPrice.toDouble() * 0.9999
                        ) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order4)
                        }
                    } else {
                        if (askPrice == DEFAULT_PRICE || askPrice.toDouble() <= 0) {
                            return ToastUtil.showMessage(R.string.tips_get_close_price_error)
                        }
                        // A limit sell stop loss must lie above the entered price and also above
                        // the ask plus 0.01%.
                        if (originalStopLoss.toDouble() <= price.toDouble()) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order7)
                        }
                        if (originalStopLoss.toDouble() <= askPrice.toDouble() * 1.0001) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order8)
                        }
                    }
                } else {
                    if (isBuyDirection()) {
                        if (bidPrice == DEFAULT_PRICE || bidPrice.toDouble() <= 0) {
                            return ToastUtil.showMessage(R.string.tips_get_close_price_error)
                        }
                        if (originalStopLoss.toDouble() >= bidPrice.toDouble() * 0.9999
                        ) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order10)
                        }
                    } else {
                        if (askPrice == DEFAULT_PRICE || askPrice.toDouble() <= 0) {
                            return ToastUtil.showMessage(R.string.tips_get_close_price_error)
                        }
                        if (originalStopLoss.toDouble() <= askPrice.toDouble() * 1.0001) {
                            return ToastUtil.showMessage(R.string.tips_place_an_order12)
                        }
                    }
                }
            }
            foo.invoke()
        } catch (e: Exception) {
        }
    }

    /**
     * Shows "--" until a balance has been set.
     */
    fun getMAvailable() = if (available == DEFAULT_PRICE) "--" else available

    /*
     设置合约杠杆倍数
     */
    fun setOrderLeverage(lever: Int) {
        // Repeating the current leverage posts nothing; -1 also resets orderLeverageMax. orderNum
        // and cost are not recomputed here and pick up the new leverage at their next
        // recalculation.
        if (orderLever == lever)
            return

        orderLever = lever
        if (lever == -1) {
            orderLeverageMax = -1
        }
        leverUpdate.postValue(true)
    }

    fun isBuyDirection() = orderDirection == ORDER_BUY

    fun setOrderDirection(value: Boolean, foo: () -> Unit) {
        // foo is invoked whether or not the direction changed, and no LiveData flag is posted,
        // unlike initOrderDirection.
        if (orderDirection == (if (value) ORDER_BUY else ORDER_SELL)) {
            foo.invoke()
            return
        }
        orderDirection = if (value) ORDER_BUY else ORDER_SELL
        foo.invoke()
    }

    fun initOrderDirection(value: Boolean) {
        orderDirection = if (value) ORDER_BUY else ORDER_SELL
        directionUpdate.postValue(true)
    }

    fun isLimitType() = orderType == ORDER_TYPE_LIMIT

    fun setOrderType(value: Boolean) {
        if (orderType == (if (value) ORDER_TYPE_LIMIT else ORDER_TYPE_MARKET)) {
            return
        }
        orderType = if (value) ORDER_TYPE_LIMIT else ORDER_TYPE_MARKET
        // Also copies the Boolean to GlobalValue.isTransactionMarket, true for limit; an unchanged
        // type returns before this write.
        GlobalValue.isTransactionMarket = value
        orderTypeUpdate.postValue(true)
    }

    fun setItemInfo(
        close: String,
        high: String,
        low: String,
        firePrice: String,
        indexPrice: String,
        colorShow: String,
        lowerLimitPrice: String,
        uperLimitPirce: String
    ) {
        // A close of "--" resets all eight fields to DEFAULT_PRICE and discards the other
        // arguments.
        if (close != "--") {
            this.close = close
            this.high = high
            this.low = low
            this.firePrice = firePrice
            this.indexPrice = indexPrice
            this.colorShow = colorShow
            this.lowerLimitPrice = lowerLimitPrice
            this.uperLimitPirce = uperLimitPirce
        } else {
            this.close = DEFAULT_PRICE
            this.high = DEFAULT_PRICE
            this.low = DEFAULT_PRICE
            this.firePrice = DEFAULT_PRICE
            this.indexPrice = DEFAULT_PRICE
            this.colorShow = DEFAULT_PRICE
            this.lowerLimitPrice = DEFAULT_PRICE
            this.uperLimitPirce = DEFAULT_PRICE
        }
        // Posted in both branches; derived values are not recomputed here, although getPrice falls
        // back to close.
        itemInfoUpdate.postValue(true)
    }

    fun ms2Hms(ms: Long): String {
        // Example: 3,725,000 ms is 3725 s, shown as "01:02:05"; hours are not wrapped at 24, so
        // 90,000,000 ms gives "25:00:00".
        var seconds: Long = ms / 1000

        val tmpSecond = seconds % 60
        val tmpMin = (seconds / 60) % 60
        val hour = (seconds / 60) / 60
        return "${if (hour < 10) {
            "0$hour"
        } else {
            hour
        }}:${if (tmpMin < 10) {
            "0$tmpMin"
        } else {
            tmpMin
        }}:${if (tmpSecond < 10) {
            "0$tmpSecond"
        } else {
            tmpSecond
        }}"

    }



    /**
     * Shared by timberTime between calls; starts at 0.
     */
    var oldTime: Long = 0

    // 按 GMT+08 的当前时间计算距下次资金费率时间
    fun getFundingRateCurrentTime(remainSeconds: Long, currFundingTime: Long) = try {
        val dfs = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        dfs.timeZone = TimeZone.getTimeZone("GMT+08")
        // Formatting now in GMT+08 and parsing it back in the same zone yields the current instant
        // with milliseconds dropped, so the difference in ms can be up to 999 ms larger.
        currFundingTime-dfs.parse(dfs.format(Date())).time
    } catch (e:Exception) {
        // If formatting or parsing fails, remainSeconds converted to milliseconds is returned
        // instead.
        1000*remainSeconds
    }

}
