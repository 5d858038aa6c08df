/*
 * Immutable data class for one banner entry; every property is nullable, so readers must handle
 * absent values.
 */
package com.zenbeto.ngdes.bean

/**
 * As a data class, equals, hashCode and copy cover all nineteen properties.
 */
data class Banner(
    val appAddr: String?,
    val imageType: String?,
    val linkUrl: String?,
    val id: String?,
    val pageTypeId: String?,
    val picUrl: String?,
    val title: String?,
    val text1: String?,
    val text2: String?,
    val author: String?,
    val createTime: String?,
    val updateTime: String?,
    val coverUrl: String?,
    val description: String?,
    val tag: String?,
    val block: Int?,
    val sort: Int?,
    val type: Int?,
    val language: Int?
)
