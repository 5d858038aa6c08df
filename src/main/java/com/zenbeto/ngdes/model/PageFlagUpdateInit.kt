/*
 * Creates a new MutableLiveData set to false on every call, giving each holder its own instance.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

/**
 * 页面标识待更新初始化
 */
internal object PageFlagUpdateInit : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
