/*
 * Holds one information record as read-only string and nullable integer properties, all passed to
 * the constructor with no defaults.
 */
package com.zenbeto.ngdes.bean

/**
 * As a plain class rather than a data class, instances compare by identity and get no generated
 * copy or toString.
 */
class InformationBean (
    val author: String,
    val category: String,
    val categoryNo: String,
    val hyperlink: String,
    val informationId: String,
    val keywords: String,
    val lastInformationId: String,
    val lastTitle: String,
    val nextInformationId: String,
    val nextTitle: String,
    val picUrl: String,
    val publishTime: String,
    val readers: String,
    val source: String,
    val summary: String,
    val title: String,

    val id: Int?,
    val sort: Int?,
    val type: Int?,
    val block: Int?,
    val status: Int?,
    val language: Int?,

    val createTime: String,
    val updateTime: String,
    val description: String,
    val content: String,
    val coverUrl: String,
    val tag:String
)
