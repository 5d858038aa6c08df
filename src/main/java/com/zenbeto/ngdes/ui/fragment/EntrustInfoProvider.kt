/*
 * Supplies a new EntrustInfo constructed with the argument 6 per call.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.socket.socket.listener.EntrustInfo

internal object EntrustInfoProvider : () -> EntrustInfo {
    override fun invoke(): EntrustInfo = EntrustInfo(6)
}
