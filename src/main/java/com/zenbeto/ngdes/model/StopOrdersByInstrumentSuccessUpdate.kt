/*
 * Factory that yields a new Boolean LiveData starting at false on each call.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

internal object StopOrdersByInstrumentSuccessUpdate : () -> MutableLiveData<Boolean> {
    override fun invoke() = MutableLiveData(false)
}
