/*
 * Supplies a fresh FundingRateInfo, built with no arguments, on every call.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.socket.socket.listener.FundingRateInfo

internal object FundingRateInfoProvider : () -> FundingRateInfo {
    override fun invoke(): FundingRateInfo = FundingRateInfo()
}
