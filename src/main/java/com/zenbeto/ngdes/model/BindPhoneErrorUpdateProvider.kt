/*
 * Returns a newly built MutableLiveData<Boolean> starting at false on each call.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

object BindPhoneErrorUpdateProvider : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
