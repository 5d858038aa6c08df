/*
 * Logs a marker under the model's tag, toasts the given message, then hides the progress dialog,
 * posting after the toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

internal class SetMCurrentPerpetualLeverageErrorHandler(private val model: NewPerpetualTradeViewModel): (String) -> Unit {
  override operator fun invoke(it: String) {
        Timber.d("${model.tag}   setMCurrentPerpetualLeverage")
        ToastUtil.showMessage(it)
        model.newDialogProgressUpdate.postValue(false)
  }
}
