/*
 * Creates a new MutableLiveData set to false on every call, so holders never share one instance.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

/**
 * 检查邮箱验证码更新初始化
 */
internal object CheckEmailCodeUpdateInit : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData(false)
}
