/*
 * Handles a failed position list request by logging with the model's tag, posting false to
 * positionListsNewUpdate and showing the message as a toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

/**
 * @description ：position请求错误
 */
internal class PositionListErrorCallback(
    private val request: PositionListRequest
) : (String) -> Unit {

    override fun invoke(msg: String) {
        Timber.d("${request.model.tag}   positionList")
        request.model.positionListsNewUpdate.postValue(false)
        ToastUtil.showMessage(msg)
    }
}
