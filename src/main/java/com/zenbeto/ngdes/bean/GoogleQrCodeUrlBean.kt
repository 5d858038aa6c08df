/*
 * Immutable holder for a user id, token, url and key, all defaulting empty.
 */
package com.zenbeto.ngdes.bean

data class GoogleQrCodeUrlBean(
    val userId: String? = "",
    val token: String = "",
    val url: String = "",
    val key: String = ""
)
