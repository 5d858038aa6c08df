/*
 * Logs a marker under the model's tag, hides the progress dialog, then shows the received message
 * as a toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

internal class SposllCancelAllErrorHandler(private val model: NewPerpetualTradeViewModel): (String) -> Unit {
  override operator fun invoke(it: String) {
                    Timber.d("${model.tag}   sposllCancelAll")
                    model.newDialogProgressUpdate.postValue(false)
                    ToastUtil.showMessage(it)
                
  }
}
