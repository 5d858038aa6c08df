/*
 * Announcement record with all-nullable fields, whose display type is derived from block.
 */
package com.zenbeto.ngdes.bean

data class AnnounceListBean(
    val id: Int?,
    val block: Int?,
    val status: Int?,
    val language: Int?,
    val type: Int?,
    val sort: Int?,
    val title: String?,
    val author: String?,
    val createTime: String?,
    val updateTime: String?,
    val description: String?,
    val content: String?,
    val coverUrl: String?,
    val tag: String?,
    var viewType:Int?
) {

    /**
     * A block of 1 yields 1; a null block or any other value yields 0.
     */
    val itemViewType: Int
        get() = if (block==1) 1 else 0
}
