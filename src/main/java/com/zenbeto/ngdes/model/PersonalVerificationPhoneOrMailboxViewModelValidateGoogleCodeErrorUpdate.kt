/*
 * Supplies a fresh LiveData for the Google check failure flag, starting false, on each invocation.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

/**
 * 谷歌验证失败标示初始值
 */
internal class PersonalVerificationPhoneOrMailboxViewModelValidateGoogleCodeErrorUpdate :
    () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData(false)
    }
}
