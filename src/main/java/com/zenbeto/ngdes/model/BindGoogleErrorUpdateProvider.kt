/*
 * Each invoke returns a separate MutableLiveData<Boolean> initialised to false.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

object BindGoogleErrorUpdateProvider : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
