/*
 * Supplies a new EntrustInfo built with 10 each time it is invoked.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.socket.socket.listener.EntrustInfo

internal object EntrustInfoDefault : () -> EntrustInfo {
    override fun invoke(): EntrustInfo {
        return EntrustInfo(10)
    }
}
