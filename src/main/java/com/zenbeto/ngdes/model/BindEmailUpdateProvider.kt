/*
 * Supplies a new MutableLiveData<Boolean>, starting false, on every invocation.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

object BindEmailUpdateProvider : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
