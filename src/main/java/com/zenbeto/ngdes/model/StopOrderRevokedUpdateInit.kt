/*
 * Each invocation creates a separate MutableLiveData initialised to false.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

internal object StopOrderRevokedUpdateInit: () -> MutableLiveData<Boolean> {
  override operator fun invoke() = MutableLiveData<Boolean>(false)
}
