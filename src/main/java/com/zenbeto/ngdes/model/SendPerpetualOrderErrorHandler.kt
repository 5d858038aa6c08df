/*
 * Handles a failed perpetual order send by logging with the model's tag, hiding the progress
 * dialog and toasting the message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

internal class SendPerpetualOrderErrorHandler(private val model: NewPerpetualTradeViewModel): (String) -> Unit {
  override operator fun invoke(it: String) {
            Timber.d("${model.tag}   sendPerpetualOrder")
            model.newDialogProgressUpdate.postValue(false)
            ToastUtil.showMessage(it)
        
  }
}
