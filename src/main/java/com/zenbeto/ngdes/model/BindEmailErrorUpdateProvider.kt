/*
 * Supplies a fresh MutableLiveData<Boolean>, set to false, on each call.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

object BindEmailErrorUpdateProvider : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
