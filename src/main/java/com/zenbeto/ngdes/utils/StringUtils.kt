package com.zenbeto.ngdes.utils

import java.util.regex.Pattern

/**
 * Matches exactly 40 hex digits with an optional 0x prefix.
 */
val REGULAR_ERC20 = "^(0x)?[0-9a-fA-F]{40}$"

/**
 * 正则匹配字符串 - Regular matching string
 */
fun checkStr(compileStr: String, str: String): Boolean {
    // matches() needs the whole string to fit the pattern, not just a part of it.
    val p = Pattern.compile(compileStr)
    val m = p.matcher(str)
    return m.matches()
}

/**
 * Normalizes the text with formatEtNum and cuts the fraction to num digits.
 */
fun formatEtNumDecimal(etText: String?, num: Int): String {
    var text = formatEtNum(etText)
    // Keep num decimal places
    if (text.contains(".")) {
        val split = text.split(".")
        // Longer fractions are cut: "1.234" with 2 gives "1.23".
        text = StringBuilder(split[0]).append(".").append(split[1].subSequence(0, minOf(num, split[1].length))).toString()
    }
    return text
}

fun formatEtNumDecimal1(etText: String?, num: Int): String {
    var text = formatEtNum(etText)
    // Keep at most num decimal places
    if (text.contains(".")) {
        val split = text.split(".")
        var len = num
        // Short fractions pass unchanged: "1.2" with 3 stays "1.2".
        if (num > split[1].length) {
            len = split[1].length
        }
        text = StringBuilder(split[0]).append(".").append(split[1].subSequence(0, len)).toString()
    }
    return text
}

fun String?.formatEtNumDecimal2(num: Int): String {
    // Leading zeros are kept here: "012.345" with 2 gives "012.34".
    var text = formatEtNum1(this)
    // Keep at most num decimal places
    if (text.contains(".")) {
        val split = text.split(".")
        var len = num
        if (num > split[1].length) {
            len = split[1].length
        }
        text = StringBuilder(split[0]).append(".").append(split[1].subSequence(0, len)).toString()
    }
    return text
}

/**
 * Prefixes a leading '.' with '0' and normalizes text starting with '0' through BigDecimal.
 */
fun formatEtNum(etText: String?): String {
    if (etText.isNullOrEmpty()) return ""
    if (etText.startsWith(".")) return StringBuffer("0").append(etText).toString()
    // Parsing drops leading zeros and always adds a fraction, so "012" becomes "12.0".
    if (etText.startsWith("0")) {
        val plain = etText.toBigDecimal().stripTrailingZeros().toPlainString()
        return if (plain.contains(".")) plain else "$plain.0"
    }
    return etText
}

fun formatEtNum1(etText: String?): String {
    if (etText.isNullOrEmpty()) return ""
    if (etText.startsWith(".")) return StringBuffer("0").append(etText).toString()
    return etText

}
