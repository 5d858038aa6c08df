/*
 * Reports a failed stop-profit and stop-loss data request, then still posts true to
 * stopProfitAndStopLossUpdate.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

internal fun NewPerpetualTradeViewModel.onStopProfitAndStopLossDataError(it: String) {
    Timber.d(tag + "   getStopProfitAndStopLossData")
    ToastUtil.showMessage(it)
    stopProfitAndStopLossUpdate.postValue(true)
}
