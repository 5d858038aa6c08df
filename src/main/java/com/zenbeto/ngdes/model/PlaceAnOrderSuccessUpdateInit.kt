/*
 * Invoking this object creates a new MutableLiveData<Boolean> that holds false from the start.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

/**
 * 下单成功
 */
internal object PlaceAnOrderSuccessUpdateInit : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData<Boolean>(false)
    }
}
