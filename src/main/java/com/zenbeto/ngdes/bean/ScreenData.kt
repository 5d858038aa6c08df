/*
 * Pairs a fixed name and value with a state flag that can change.
 */
package com.zenbeto.ngdes.bean

data class ScreenData(
    val name: String,
    val value: String,
    var state: Boolean
)
