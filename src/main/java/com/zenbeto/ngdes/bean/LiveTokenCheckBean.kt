/*
 * Mutable result record where only avatar has a default, and only picType and taskId accept null.
 */
package com.zenbeto.ngdes.bean

data class LiveTokenCheckBean(
    var actionImages: String,
    var avatar: String = "",
    var lpCheckStatus: Int,
    var message: String,
    var picType: String?,
    var reasonType: Int,
    var success: Boolean,
    var taskId: String?
)
