/*
 * Turns numeric strings into display text: grouped or plain decimals cut to a fixed scale, padded
 * decimals, percentages, and a check for too many fraction digits. formatDecimal,
 * formatDecimalNoComma and formatDecimalForOtb each build a DecimalFormat pattern and pass it
 * through the private format. That function strips commas, sets the scale with the rounding mode
 * (DOWN by default) and falls back to zero on unparsable input.
 */
package com.zenbeto.ngdes.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import timber.log.Timber

/**
 * Null or empty input becomes zero; any other text goes to the BigDecimal constructor, which
 * throws on non-numeric text.
 */
fun String?.toBigDecimal(): BigDecimal {
    return if (!this.isNullOrEmpty()) {
        BigDecimal(this)
    } else {
        BigDecimal("0")
    }
}

fun keepDecimalsLimit(num: String, limit: Int): String {
    val sb = StringBuffer()
    sb.append("#.")
    for (i in 1..limit) sb.append("#")
    return DecimalFormat(sb.toString()).format(num.toDouble())
}

// 控制小数位数
fun keepDecimalsLimitRepairZero(num: String, limit: Int): String {
    // Unlike keepDecimalsLimit, the "0" pattern pads the fraction, so "3.1" with limit 2 gives
    // "3.10".
    val sb = StringBuffer()
    sb.append("0.")
    for (i in 1..limit) sb.append("0")
    return DecimalFormat(sb.toString()).format(num.toDouble())
}

fun formatDecimalNoComma(
    number: String,
    digits: Int = 0,
    roundingMode: RoundingMode = RoundingMode.DOWN
): String {
    var result = "0"
    try {
        // With digits 2 the pattern is "##0.00", which has no grouping, so "1234.567" formats as
        // "1234.56" under DOWN.
        var pattern = if (digits > 0) "##0." else "##0"
        repeat(digits) {
            pattern += "0"
        }
        result = format(pattern, number.ifEmpty { "0" }, digits, roundingMode)
    } catch (e: Exception) {
    }
    return result
}

@JvmName("formatDecimalNoCommaOf")
fun String.formatDecimalNoComma(digits: Int = 0, roundingMode: RoundingMode = RoundingMode.DOWN) =
    formatDecimalNoComma(this, digits, roundingMode)

fun formatDecimalNoCommaNew(
    number: String,
    decimal: Int
): String{
    val value = if (number.contains(",")) {
        number.replace(",", "")
    }else number
    // For decimal 2 the format string becomes "%.02f", which means precision 2. %f rounds half up,
    // so "1,234.5678" becomes "1234.57", and Locale.CHINA keeps the dot as the decimal mark.
    return String.format(Locale.CHINA, "%.0${decimal}f", value.ifEmpty { "0" }.toBigDecimal())

}

fun checkDecimalExceed(numStr: String, decimal: Int): Array<String> {
    var value = if (numStr.ifEmpty { "0" }.contains(",")) {
        numStr.ifEmpty { "0" }.replace(",", "")
    }else numStr.ifEmpty { "0" }
    var isExceed = false
    // Only a fraction longer than decimal is rounded, so "1.2345" with 2 returns ["1.23", "true"],
    // while "1.2" returns ["1.2", "false"].
    if (value.contains(".") && value.split(".").get(1).length > decimal) {
        value = formatDecimalNoCommaNew(value, decimal)
        isExceed = true
    }
    return arrayOf(value, isExceed.toString())
}

//以1000分位呈现，并保留小数位数
fun formatDecimal(
    number: String,
    digits: Int = 0,
    patternPrefix: String = ",##0.",
    roundingMode: RoundingMode = RoundingMode.DOWN
): String {
    //以1000分位呈现，并保留小数位数
    var pattern = if (digits > 0) {
        patternPrefix
    } else {
        ",###"
    }
    repeat(digits) {
        pattern += "0"
    }
    return format(pattern, number.ifEmpty { "0" }, digits, roundingMode)
}

@JvmName("formatDecimalOf")
fun String.formatDecimal(digits: Int = 0) = formatDecimal(this, digits)

fun formatDecimalForOtb(number: String, digits: Int = 0): String {
    //以1000分位呈现，并保留小数位数
    var pattern = ",###."
    repeat(digits) {
        pattern += "#"
    }
    // The trailing # digits drop zeros, so "1234.50" with digits 2 gives "1,234.5".
    return format(pattern, number, digits)
}

private fun format(
    pattern: String,
    number: String,
    digits: Int,
    roundingMode: RoundingMode = RoundingMode.DOWN
): String {
    var value = number
    //过滤逗号
    if (value.contains(",")) {
        value = value.replace(",", "")
    }
    // The value is scaled before formatting, so DecimalFormat does no rounding of its own:
    // "1,234.567" with digits 2 and DOWN gives "1,234.56".
    return try {
        DecimalFormat(pattern).format(
            value.toBigDecimal().setScale(digits, roundingMode)
        )
    } catch (e: Exception) {
        Timber.e(e)
        // Unparsable input is formatted as zero at the same scale, e.g. "0.00" for pattern
        // ",##0.00".
        DecimalFormat(pattern).format("0".toBigDecimal().setScale(digits, roundingMode))
    }
}

fun formatPercentage(number: Double, maximumFractionDigits: Int = 0): String {
    val percent = NumberFormat.getPercentInstance()
    // Setting the maximum below 2 lowers the minimum with it, so the default 0 turns 0.1234 into
    // "12%", while 3 gives "12.34%".
    percent.minimumFractionDigits = 2
    percent.maximumFractionDigits = maximumFractionDigits
    return percent.format(number)
}

@JvmName("formatPercentageOf")
fun Double.formatPercentage(maximumFractionDigits: Int = 0) = formatPercentage(this, maximumFractionDigits)
