/*
 * Collects a gesture password entered twice: the first entry fills onePwd, and later entries fill
 * twoPwd.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.base.BaseViewModel

class GesturePasswordViewModel : BaseViewModel() {

    var onePwd: String = ""
    var twoPwd: String = ""

    fun checkPwd(pwd: String): Boolean {
        // An empty onePwd marks the first entry, so an empty pwd leaves the next call still
        // treated as first.
        if (onePwd.length == 0) {
            onePwd = pwd
            return true
        } else {
            twoPwd = pwd
            return twoPwd == onePwd
        }
    }

    val pwdUpdata = MutableLiveData(false)

    fun setPwd(pwd: String) {
        if (onePwd.length == 0) {
            onePwd = pwd
        } else {
            twoPwd = pwd
        }
        pwdUpdata.postValue(true)
    }

}
