package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * @param chainType  链类型
 * @param outCoinAddressId 提币地址ID
 * @param isAuth 是否安全认证（"0" 表示已认证）
 */
data class AssetOutCoinAddressBean(
    val chainType: String?,
    val coinAddr: String?,
    val coinType: String?,
    val outCoinAddressId: String?,
    val isAuth: String?,
    val remark: String?
) : Serializable {
    /**
     * Only the exact string "0" gives YES; null, empty or any other value gives NO.
     */
    fun getAuthState(): IsAuth {
        return if (this.isAuth == "0") {
            IsAuth.YES
        } else IsAuth.NO

    }
}
