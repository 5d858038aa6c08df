/*
 * Holds the state of a security settings screen: fixed level and unlock-mode codes, the current
 * level and mode, and Boolean LiveData flags that observers watch. setBind stores the account bean
 * and posts true to each binding, capital password and account flag. It then recomputes
 * SECURITY_LEVEL from the bean's states and posts securityLevelUpadata last, so the level is set
 * before that signal is queued.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean

class SecuritySettingViewModel : BaseViewModel() {
    // 安全等级低
    val SECURITY_LEVEL_LOW = 0
    // 安全等级中
    val SECURITY_LEVEL_MIDDLE = 1
    // 安全等级高
    val SECURITY_LEVEL_HIGH = 2
    // 安全等级
    var SECURITY_LEVEL = SECURITY_LEVEL_LOW
    // 解锁方式：脸部识别
    var UNLOCKING_MODE_FACE = 3
    // 解锁方式：手势密码
    var UNLOCKING_MODE_GESTURE = 4
    // 解锁方式
    var UNLOCKING_MODE = UNLOCKING_MODE_FACE

    // 安全等级更新
    val securityLevelUpadata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    // 解锁模式更新
    val unlockingModeUpadata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    // 资金密码更新
    val capitalPasswordUpadata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    // 手机绑定更新
    val securityPhoneUpadata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    // 邮箱绑定更新
    val securityMailboxUpadata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    // 谷歌绑定更新
    val securityGoogleUpadata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    // 显示进度条
    val progressUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    // 是否更新用户认证信息
    val accountInfoUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    // 认证信息
    var accountInfo: AccountInfoBean? = null

    /**
     * The body runs in with(info), so the state and open names below are read from the bean. Every
     * flag is posted as true, so each post only signals a refresh; it does not carry a value.
     */
    fun setBind(info: AccountInfoBean) = with(info) {
        accountInfo = this
        // 控制绑定框内容更新
        securityPhoneUpadata.postValue(true)
        securityMailboxUpadata.postValue(true)
        securityGoogleUpadata.postValue(true)
        // 判断资金密码设置状态
        capitalPasswordUpadata.postValue(true)
        // 更新用户认证信息
        accountInfoUpdate.postValue(true)

        // 根据绑定方式计算安全等级
        SECURITY_LEVEL = -1
        // Starting from -1 maps the count of matching states onto the level codes. One match gives
        // 0 (LOW), two give 1 (MIDDLE) and three give 2 (HIGH). With no match, the level stays at
        // -1.
        if (phoneState == phoneOpen){
            SECURITY_LEVEL ++
        }
        if (emailState == emailOpen){
            SECURITY_LEVEL ++
        }
        if (googleState == googleOpen){
            SECURITY_LEVEL ++
        }
        // 设置等级变更
        securityLevelUpadata.postValue(true)
    }

}
