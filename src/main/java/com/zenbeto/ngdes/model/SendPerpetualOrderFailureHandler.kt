/*
 * Shows only the message as a toast; the response argument is not read and the progress dialog is
 * left unchanged.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailResult
import com.zenbeto.ngdes.utils.ToastUtil

internal object SendPerpetualOrderFailureHandler: (DetailResult<String>?, String) -> Unit {
  override operator fun invoke(data: DetailResult<String>?, msg: String) {
            ToastUtil.showMessage(msg)
        
  }
}
