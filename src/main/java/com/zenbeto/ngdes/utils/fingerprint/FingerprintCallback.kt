/*
 * Callbacks for a fingerprint prompt, one per outcome: no hardware, nothing enrolled, cancel,
 * match, mismatch, or switching to a password.
 */
package com.zenbeto.ngdes.utils.fingerprint

interface FingerprintCallback {
    /**
     * 硬件不存在
     */
    fun onHwUnavailable()

    /**
     * 无指纹录入
     */
    fun onNoneEnrolled()

    /**
     * 已取消
     */
    fun onCancel()

    /**
     * 匹配成功
     */
    fun onSucceeded()

    /**
     * 匹配失败
     */
    fun onFailed()

    /**
     * 密码登录
     */
    fun onUsepwd()

}
