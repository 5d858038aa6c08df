/*
 * Account kinds, each mapped to a string flag. ALL uses "-1", and the flags do not follow
 * declaration order.
 */
package com.zenbeto.ngdes.activities.assets.coin.transfer

import java.io.Serializable

enum class TransferAccountType(val flag: String) : Serializable {
    ALL("-1"),
    WALLET("1"),
    DELIVERY("2"),
    SPOT("3"),
    PERPETUAL("6"),
    FIAT("4")
}
