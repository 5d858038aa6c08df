/*
 * Carries one market's snapshot as nullable strings plus a select flag, with identity defined by
 * marketId alone. Before setData runs, every field except select is null. setData then fills all
 * fields from non-null arguments in one call. Prices, rates, decimals and leverage all stay as
 * text for callers to parse. Because equals and hashCode look only at marketId, two beans with the
 * same marketId but different prices compare equal. A lookup in a list or hash-based collection
 * therefore matches a bean by market, whatever its prices.
 */
package com.zenbeto.ngdes.bean

class TransformMarketBean {
    var marketId :String? = null
    var instrumentName:String? = null
    var valuationPrice:String? = null
    var colorShow:String? = null
    var volume:String? = null
    var close:String? = null
    var rate:String? = null
    /**
     * Unlike the other fields, select is nullable but starts as false rather than null.
     */
    var select:Boolean? = false
    var open:String? = null
    var high:String? = null
    var low:String? = null
    var rateValue:String? = null
    var priceDecimals:String? = null
    var amountDecimals:String? = null
    var indexPrice:String? = null
    var rmbValue:String? = null
    var firePrice:String? = null
    var ubtcValue:String? = null
    var sort:String? = null
    var openInterest:String? = null
    var turnover:String? = null
    var lastFundsRate:String? = null
    var currFundsRate:String? = null
    var upperLimitPrice:String? = null
    var lowerLimitPrice:String? = null
    var volumeMultiple:String? = null
    var maxLeverage:String? = null
    var defaultLeverage:String? = null
    var priceTick:String? = null

    /**
     * Parameter order differs from field order. For example, firePrice comes before indexPrice,
     * and colorShow sits near the end. All parameters except select are Strings, so positional
     * calls must follow this parameter list exactly or values land in the wrong fields without a
     * compile error.
     */
    fun setData(
        marketId: String,
        instrumentName: String,
        valuationPrice: String,
        close: String,
        volume: String,
        rate: String,
        select: Boolean,
        open: String,
        high: String,
        low: String,
        rateValue: String,
        priceDecimals: String,
        amountDecimals: String,
        firePrice: String,
        indexPrice: String,
        rmbValue: String,
        ubtcValue: String,
        sort: String,
        openInterest: String,
        turnover: String,
        lastFundsRate: String,
        currFundsRate: String,
        upperLimitPrice: String,
        lowerLimitPrice: String,
        volumeMultiple: String,
        maxLeverage: String,
        defaultLeverage: String,
        colorShow: String,
        priceTick: String
    ) {
        this.marketId = marketId
        this.instrumentName = instrumentName
        this.valuationPrice = valuationPrice
        this.colorShow = colorShow
        this.volume = volume
        this.close = close
        this.rate = rate
        this.select = select
        this.open = open
        this.high = high
        this.low = low
        this.rateValue = rateValue
        this.priceDecimals = priceDecimals
        this.amountDecimals = amountDecimals
        this.indexPrice = indexPrice
        this.rmbValue = rmbValue
        this.firePrice = firePrice
        this.ubtcValue = ubtcValue
        this.sort = sort
        this.openInterest = openInterest
        this.turnover = turnover
        this.lastFundsRate = lastFundsRate
        this.currFundsRate = currFundsRate
        this.upperLimitPrice = upperLimitPrice
        this.lowerLimitPrice = lowerLimitPrice
        this.volumeMultiple = volumeMultiple
        this.maxLeverage = maxLeverage
        this.priceTick = priceTick
        this.defaultLeverage = defaultLeverage
    }


    /**
     * Equality rests on marketId alone. It holds only for the same instance or a TransformMarketBean
     * with the same marketId.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj !is TransformMarketBean) return false

        return marketId == obj.marketId
    }

    /**
     * Hashes marketId only, matching equals. A null marketId hashes to 0 through Kotlin's nullable
     * hashCode. Keep marketId unchanged while the bean sits in a hash-based set or serves as a map
     * key, since its hash derives from that field.
     */
    override fun hashCode(): Int {
        return marketId.hashCode()
    }

}
