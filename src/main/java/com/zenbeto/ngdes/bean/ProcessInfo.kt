/*
 * Pairs a mutable text description with a mutable Long time value.
 */
package com.zenbeto.ngdes.bean

data class ProcessInfo(
    var processDesc: String,
    var processTime: Long
) {
}
