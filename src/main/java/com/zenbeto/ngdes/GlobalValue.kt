/*
 * Holds mutable session and UI state for the whole process in one singleton. Several properties
 * read their in-memory value first and fall back to Preferences when it is empty or null. The
 * utdid and loginBean setters write through to Preferences, so those values survive restarts. The
 * check helpers read this state and run one of two caller callbacks, which lets the login,
 * account-opening and security gates share one source. outLogin resets both the in-memory and
 * stored copies.
 */
package com.zenbeto.ngdes

import android.graphics.Point
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import skin.support.utils.SkinPreference

object GlobalValue {
    //type of network
    enum class NetType {
        WIFI, CMNET, CMWAP, NONE
    }

    var isHotFixDone: Boolean = false

    var isTransactionMarket: Boolean = false

    var statusBarHeight = 0

    var netType: NetType = NetType.NONE

    var isNetAvailable: Boolean = false

    /**
     * The explicit JVM name avoids a clash with the property's own isNetAvailable getter; isNight
     * and isLogin use the same pattern.
     */
    @JvmName("isNetAvailableCall")
    fun isNetAvailable() = isNetAvailable

    val point = Point()

    var sizeInDp = 750f

    var selectMarketId = "BTCUSDTPERP"

    var orderNum = "0"

    var tradePosition: Int = 0

    var recommendCode: String = ""

    var recommendUrl: String = ""
        get() {
            if (field.isEmpty()) {
                return Preferences.recommendUrl
            }
            return field
        }

    var utdid: String = ""
        get() {
            if (field.isEmpty()) {
                return Preferences.utdid
            }
            return field
        }
        /**
         * Synchronized on the object, so concurrent setters cannot interleave between the field
         * write and the Preferences write.
         */
        @Synchronized set(value) {
            field = value
            Preferences.utdid = value
        }

    /**
     * Lazily derived: any non-empty skin name means night. An exception or null resolves to false.
     * Null is stored as false, so the lazy skin lookup does not run again.
     */
    var isNight: Boolean? = null
        get() {
            try {
                if (field == null) {
                    field = SkinPreference.getInstance().skinName?.isNotEmpty()
                }
            } catch (e: Exception) {
            }
            if (field == null) {
                field = false
            }
            return field
        }
        /**
         * A null assignment is stored as false, which matches the getter's fallback.
         */
        @Synchronized set(night) {
            if (night == null) {
                field = false
            } else {
                field = night
            }
        }

    @JvmName("isNightCall")
    fun isNight() = isNight

    fun checkHaveNet(next: () -> Unit, notNet: (() -> Unit)? = null) {
        // Relies only on the cached isNetAvailable flag; no connectivity check is made here.
        if (isNetAvailable) next()
        else {
            ToastUtil.showMessage(R.string.tips_no_net)
            notNet?.let { it() }
        }
    }


    //登录与否判断
    var token: String = ""
        @Synchronized get() {
            if (field.isEmpty()) {
                return Preferences.token
            }
            return field
        }

    val isLogin: Boolean
        get() {
            // The token getter already falls back to Preferences.token, so this is true whenever
            // either copy is non-empty.
            return if (token.isNullOrEmpty() && Preferences.token.isNullOrEmpty()) false else token.length > 0
        }

    @JvmName("isLoginCall")
    fun isLogin() = isLogin

    fun checkLogin(signin: () -> Unit, block: (() -> Unit)? = null) {
        if (!isLogin()) {
            signin()
        } else {
            block?.invoke()
        }
    }


    //登录之后信息
    var loginBean: AccountInfoBean? = null
        @Synchronized get() {
            if (field == null) {
                return Preferences.loginBean
            }
            return field
        }
        /**
         * A non-null bean also replaces token and persists both; null clears only the in-memory
         * field, so the getter then returns Preferences.loginBean.
         */
        @Synchronized set(loginBean) {
            if (loginBean == null) {
                field = loginBean
            } else {
                token = loginBean.token
                field = loginBean
                Preferences.loginBean = loginBean
                Preferences.token = token
            }
        }

    fun checkOpenAccount(openAccount: () -> Unit, block: () -> Unit) {
        // A missing bean maps to -1, so only an isOpenAccount of exactly 0 runs block; a value of
        // 1 or no login both call openAccount.
        when (loginBean?.isOpenAccount ?: -1) {
            0 -> block()
            else -> openAccount()
        }
    }

    fun checkPhoneAndGoogleCode(bindPhoneOrGoogle: () -> Unit, block: () -> Unit) {
        // Any exception here is swallowed and neither callback runs.
        try {
            // A null bean or flag counts as not bound.
            if (loginBean?.isBindPhoneOrGoogleCode ?: false) block() else bindPhoneOrGoogle()
        } catch (e: Exception) {
        }
    }

    fun checkCapitalPassword(setCapitalPassword: () -> Unit, block: () -> Unit) {
        if (loginBean?.hasBindAssetPassword ?: false) block() else setCapitalPassword()
    }

    fun outLogin() {
        // token has no custom setter, so its getter still falls back to the stored token until
        // clearToken runs.
        token = ""
        loginBean = null
        Preferences.outLogin()
        Preferences.clearToken()
    }
}
