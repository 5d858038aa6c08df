/*
 * Factory that yields a fresh Boolean LiveData starting at false on every call.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

internal object StopProfitAndStopLossUpdate : () -> MutableLiveData<Boolean> {
    override fun invoke() = MutableLiveData(false)
}
