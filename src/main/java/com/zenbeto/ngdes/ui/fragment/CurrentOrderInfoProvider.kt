/*
 * Supplies a new CurrentOrderInfo, built with no arguments, on every call.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.socket.socket.listener.CurrentOrderInfo

internal object CurrentOrderInfoProvider : () -> CurrentOrderInfo {
    override fun invoke(): CurrentOrderInfo = CurrentOrderInfo()
}
