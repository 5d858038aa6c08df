/*
 * Every invocation creates a separate MutableLiveData<Boolean> with initial value false.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

object BindPhoneUpdateProvider : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
