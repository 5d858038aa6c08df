/*
 * Share targets, each carrying the package name used to find its activity.
 */
package com.zenbeto.ngdes.utils

import java.io.Serializable

enum class ShareType(val flag: String) : Serializable {
    PACKAGE_WECHAT("com.tencent.mm"),
    /**
     * Reuses the previous entry's package name.
     */
    PACKAGE_WECHAT_CIRCLE("com.tencent.mm"),
    PACKAGE_MOBILE_QQ("com.tencent.mobileqq"),
    PACKAGE_MOBILE_TIM("com.tencent.tim"),
    PACKAGE_QZONE("com.qzone"),
    PACKAGE_SINA("com.sina.weibo");
}
