/*
 * Each call returns a new MutableLiveData holding false, in the same way as AssetUpdateInitializer
 * but as a separate object.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

internal object StopOrderAppliedUpdateInitializer : () -> MutableLiveData<Boolean> {

    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
