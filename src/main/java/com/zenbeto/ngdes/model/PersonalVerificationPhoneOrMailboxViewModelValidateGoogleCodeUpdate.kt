/*
 * Supplies a fresh LiveData for the Google check success flag, starting false, on each invocation.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

/**
 * 谷歌验证成功标示初始值
 */
internal class PersonalVerificationPhoneOrMailboxViewModelValidateGoogleCodeUpdate :
    () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData(false)
    }
}
