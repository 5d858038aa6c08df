/*
 * Result codes for trade outcomes, numbered from 202 upward.
 */
package com.zenbeto.ngdes.utils.config

object ActivityResultCodeConfig {

    const val RESULT_TRADE_SPOT = 202

    const val RESULT_TRADE_PERPETUAL = 203

    const val RESULT_TRADE_SPOT_NEW = 204

}
