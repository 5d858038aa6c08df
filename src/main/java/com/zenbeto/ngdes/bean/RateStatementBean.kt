/*
 * Holds coin, rate and date as plain strings, serializable through Java serialization.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class RateStatementBean(
    val coin: String,
    val rate: String,
    val date: String
) : Serializable {
}
