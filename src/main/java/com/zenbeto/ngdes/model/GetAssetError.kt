/*
 * Logs the failed asset fetch with the view model's tag and shows the error text as a toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

/**
 * 获取资产信息失败
 */
class GetAssetError(private val viewModel: NewPerpetualTradeViewModel) {

    operator fun invoke(error: String) {
        Timber.d(viewModel.tag + "   getAsset")
        ToastUtil.showMessage(error)
    }
}
