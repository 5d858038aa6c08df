/*
 * Holds a pair of base addresses for one server line: HTTP API and socket.
 */
package com.zenbeto.ngdes.utils.netUtils

data class LocalNetAddress(
    val netAddress: String,
    val wsNetAddress: String
)
