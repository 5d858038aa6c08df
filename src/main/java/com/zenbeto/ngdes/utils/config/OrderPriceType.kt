/*
 * Order pricing kinds: a set limit price or the market price.
 */
package com.zenbeto.ngdes.utils.config

enum class OrderPriceType{
    LIMIT, MARKET
}
