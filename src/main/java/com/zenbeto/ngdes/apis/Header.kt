package com.zenbeto.ngdes.apis

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.utils.Preferences

/**
 * Both token maps send GlobalValue.token under the same "token" key.
 */
object Header {
    fun getTokenHeader() = mapOf("token" to GlobalValue.token)

    /**
     * The same map, read fresh on each access, for callers that ask in the property form.
     */
    @get:JvmName("tokenHeader")
    val tokenHeader: Map<String, String>
        get() = getTokenHeader()

    fun getVerifyTokenHeader() = mapOf("token" to GlobalValue.token)
    fun getVerifyOtTokenHeader() = mapOf("otToken" to Preferences.verifyToken)
}
