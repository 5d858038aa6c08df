/*
 * Carries app update details; isUpdatable needs a version code above 165, for example "1.6.6"
 * becoming 166, and a non-empty download URL.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * 版本更新信息
 *
 */
data class VersionInfo(
    val id: Int?,
    val type: Int?,
    val status: Int?,
    //1强制更新
    var forceUpdate:Int?,
    val recommendLevelStar: Int?,
//最新版本
    val version: String?,
    val zhContent: String?,
    val publishTime: String?,
    val enContent: String?,
    val downloadUrl: String?
) : Serializable {
    /**
     * 是否需要更新
     */
    val isUpdatable: Boolean
        get() = getVersionCode() > 165 && !downloadUrl.isNullOrEmpty()

    /**
     * A null forceUpdate counts as 1, so missing data means a compulsory update.
     */
    fun isCompulsory():Boolean{
        return (forceUpdate?:1) ==1
    }

    /**
     * 版本号：去掉点号后的数字，无版本时为 -1
     */
    fun getVersionCode(): Int {
        version?.let {
             return it.replace(".","").toIntOrNull() ?: -1
        }
        return -1
    }
}
