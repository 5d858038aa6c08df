/*
 * Supplies a new MutableLiveData starting at false on each invocation.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

internal object ShowOrDismisProgressUpdateInit: () -> MutableLiveData<Boolean> {
  override operator fun invoke() = MutableLiveData<Boolean>(false)
}
