/*
 * Handles the result of closing all positions. It hides progress, and on success it requests a
 * list refresh, signals that position data be cleared and shows the server's message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailResult
import com.zenbeto.ngdes.bean.AssetCoinAddressBean
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * 全部平仓结果处理
 */
class CloseAPositionAllResult(private val viewModel: NewPerpetualTradeViewModel) {

    operator fun invoke(result: DetailResult<AssetCoinAddressBean>?) {
        viewModel.showOrDismisProgressUpdate.postValue(false)
        NetUtil.checkSuccess(result, success = { _, message ->
            viewModel.listUpdate.postValue(true)
            viewModel.clearPositionDataUpdata.postValue(true)
            ToastUtil.showMessage(message)
        })
    }
}
