/*
 * Singleton factory that builds a new default StopOrderInfo on each call.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.socket.socket.listener.StopOrderInfo

internal object StopOrderInfoFactory : (() -> StopOrderInfo) {
    override fun invoke() = StopOrderInfo()
}
