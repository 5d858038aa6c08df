/*
 * Lists four fixed channel constants; each one's ordinal follows its declared order.
 */
package com.zenbeto.ngdes

enum class Channel {
    OnTrade, AUK, AXA, ICEBTC
}
