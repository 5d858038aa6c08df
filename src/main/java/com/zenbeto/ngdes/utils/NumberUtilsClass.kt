/*
 * Formats a numeric string to at most limit fraction digits and drops trailing zeros, e.g.
 * "3.1400" with limit 3 gives "3.14".
 */
package com.zenbeto.ngdes.utils

import java.text.DecimalFormat

class NumberUtilsClass {

    fun keepDecimalsLimit(num: String, limit: Int): String {
        val sb = StringBuffer()
        sb.append("#.")
        for (i in 1..limit) sb.append("#")
        val format = sb.toString()
        return DecimalFormat(format).format(num.toDouble())
    }
}
