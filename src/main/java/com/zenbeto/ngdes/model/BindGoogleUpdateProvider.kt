/*
 * Builds a new MutableLiveData<Boolean> holding false whenever it is invoked.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

object BindGoogleUpdateProvider : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
