/*
 * Trade-side codes; fiat constants swap the buy/sell numbers yet share the identical tag string.
 */
package com.zenbeto.ngdes.trade

const val TAG_TRADE_POSITION = "TAG_TRADE_POSITION"
const val TRADE_POSITION_BUY = 0
const val TRADE_POSITION_SELL = 1
const val FIAT_TAG_TRADE_POSITION = "TAG_TRADE_POSITION"
const val FIAT_TRADE_POSITION_SELL = 0
const val FIAT_TRADE_POSITION_BUY = 1
