/*
 * Holds per-market lookup tables keyed by market id and turns raw price strings into display or
 * calculation strings. The decimals table drives getPriceDecimals and checkDecimalExceed, and
 * getFormatDecimals, formatStringPrice and formatStringPriceAlsoPrecision all end in
 * formatDecimalNoComma with a decimal count. The lazy tables are filled on first access, and the
 * object is a process-wide singleton, so every caller shares the same tables.
 */
package com.zenbeto.ngdes.utils

object PriceDecimalsUtil {

    //k:marketid v:decimals
    val mapPriceDecimals: LinkedHashMap<String, Int> by lazy {
        LinkedHashMap<String, Int>().apply {
            put("BTCUSDTPERP", 1)
            put("BCHUSDTPERP", 2)
            put("ETHUSDTPERP", 2)
            put("LTCUSDTPERP", 2)
            put("EOSUSDTPERP", 4)
            put("ETCUSDTPERP", 4)
            put("XRPUSDTPERP", 5)
        }
    }

    //k:marketid v:u
    val contractValueMap: LinkedHashMap<String, Float> by lazy {
        LinkedHashMap<String, Float>().apply {
            put("BTCUSDTPERP", 0.01f)
            put("BCHUSDTPERP", 0.5f)
            put("ETHUSDTPERP", 1.0f)
            put("LTCUSDTPERP", 1.0f)
            put("EOSUSDTPERP", 10.0f)
            put("ETCUSDTPERP", 10.0f)
            put("XRPUSDTPERP", 500.0f)
        }
    }

    val mapMaxLeverage = LinkedHashMap<String, Int>()

    var initializedData = false

    //k:marketid v:tick
    val mapPriceTick: LinkedHashMap<String, String> by lazy {
        LinkedHashMap<String, String>()
    }

    //根据marketid 获取指定的decimal
    fun getPriceDecimals(marketId: String): Int {
        // Any market id missing from mapPriceDecimals falls back to 2 decimals.
        return mapPriceDecimals[marketId] ?: 2
    }

    //获取格式化字符
    fun getFormatDecimals(marketId: String?, price: String?): String {
        return try {
            // An empty or null market id skips formatting and returns the price as given, or "0"
            // when the price is null; any exception while formatting yields an empty string
            // instead of propagating.
            if (marketId.isNullOrEmpty()) {
                return price ?: "0"
            }
            var result = if (price.isNullOrEmpty()) "0" else price
            // A "USDT" suffix such as "123.4USDT" is stripped so only the number reaches
            // formatDecimalNoComma.
            if (result.contains("USDT")) {
                result = result.replace("USDT", "")
            }
            formatDecimalNoComma(result, getPriceDecimals(marketId))
        } catch (e: Exception) {
            ""
        }
    }

    //检查数据是否超过了小数点
    fun checkDecimalExceed(marketId: String, price: String): Array<String> {
        // Returns a two-element array: [0] is the price, reformatted only when its fraction is
        // longer than the market's decimals, and [1] is "true" or "false" as text. Markets absent
        // from the table are never flagged. E.g. ETHUSDTPERP (2 decimals) flags "1.234" but not
        // "1.23".
        var isDecimalExceed = false.toString()
        var price = price
        val decimals: Int? = mapPriceDecimals[marketId]
        if (decimals != null) {
            if (price.contains(".")) {
                val decimalsData = price.split(".")
                val decimalsStrlength = decimalsData[1].length
                if (decimalsStrlength > decimals) {
                    price = formatDecimalNoComma(price, decimals)
                    isDecimalExceed = true.toString()
                }
            }
        }
        return arrayOf(price, isDecimalExceed)
    }


    //把数据转化为可以传入计算函数的String
    fun strToNum(str: String?): String {
        if (str.isNullOrEmpty()) {
            return "0"
        }
        // E.g. " 1,234.5USDT " becomes "1234.5", ".5" becomes "0.5" and "1." becomes "1"; null or
        // empty input gives "0".
        val trimStr = str.trim()
        var blankRmStr = trimStr
        if (trimStr.contains(",")) {
            blankRmStr = trimStr.replace(",", "")
        }
        if (blankRmStr.contains("USDT")) {
            blankRmStr = blankRmStr.replace("USDT", "")
        }
        //".1" "1."
        if (blankRmStr.startsWith(".")) {
            blankRmStr = "0$blankRmStr"
        }
        if (blankRmStr.endsWith(".")) {
            blankRmStr = blankRmStr.removeSuffix(".")
        }
        return blankRmStr
    }

    /**
     * 格式化小数点
     */
    fun formatStringPrice(marketId: String?, openingPrice: String?): String {
        var cover = "--"
        try {
            if (marketId.isNullOrEmpty()) {
                return "--"
            }
            if (!openingPrice.isNullOrEmpty() && !(openingPrice.toDouble() <= 0)) {
                cover = getFormatDecimals(marketId, openingPrice)
            }
        } catch (e: Exception) {
        }
        return cover
    }

    fun formatStringPriceAlsoPrecision(precision: Int, openingPrice: String?): String {
        var cover = "--"
        try {
            if (!openingPrice.isNullOrEmpty() && !(openingPrice.toDouble() <= 0)) {
                cover = formatDecimalNoComma(openingPrice,precision)
            }
        } catch (e: Exception) {
        }
        return cover
    }

}
