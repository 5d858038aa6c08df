/*
 * Plain class, not a data class, so equality is by reference; all nine properties are nullable.
 */
package com.zenbeto.ngdes.bean

class BannerActivityBean(
    val deep: Boolean?,
    val id: Int?,
    val name: String?,
    val description: String?,
    val url: String?,
    val imageUrl: String?,
    val editor: String?,
    val createTime: String?,
    val updateTime: String?
)
