/*
 * Serializable mutable account record where every property is nullable and defaults to an empty
 * string.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class InternalAccountBean(
    var id: String? = "",
    var clientId: String? = "",
    var account: String? = "",
    var accountMark: String? = "",
    var createTime: String? = ""
) : Serializable
