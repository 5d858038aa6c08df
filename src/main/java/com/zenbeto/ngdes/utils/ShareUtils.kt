package com.zenbeto.ngdes.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri

/**
 * These class names are matched with contains() against resolved activity names; they are vars, so
 * reassigning them changes which activity gets picked.
 */
var shareQQClass = "com.tencent.mobileqq.activity.JumpActivity"
var shareWechatFriendsClass = "com.tencent.mm.ui.tools.ShareImgUI"
var shareWechatTimeLineClass = "com.tencent.mm.ui.tools.ShareToTimeLineUI"
fun ShareToPlatform(shareType: ShareType, pathUri: String, mContext: Context): Intent? {
    when (shareType) {
        ShareType.PACKAGE_WECHAT -> {
            val shareTypePackage = ShareType.PACKAGE_WECHAT.flag
            var intent = getShareType(shareTypePackage,
                    shareWechatFriendsClass, pathUri, mContext.packageManager)
            // Returns early on a match; otherwise control falls through to the toast and then to
            // the final null.
            intent?.also { return intent; }
            ToastUtil.showMessage("请先安装微信")
        }
        ShareType.PACKAGE_WECHAT_CIRCLE -> {
            // Queries the same package as PACKAGE_WECHAT, but with the timeline activity class.
            val shareTypePackage = ShareType.PACKAGE_WECHAT.flag
            var intent = getShareType(shareTypePackage,
                    shareWechatTimeLineClass, pathUri, mContext.packageManager)
            intent?.also { return intent; }
            ToastUtil.showMessage("请先安装微信")
        }
        ShareType.PACKAGE_MOBILE_QQ -> {
            val shareTypePackage = ShareType.PACKAGE_MOBILE_QQ.flag
            var intent = getShareType(shareTypePackage,
                    shareQQClass, pathUri, mContext.packageManager)
            intent?.also { return intent; }
            // If the first package has no matching activity, the same class name is tried in the
            // PACKAGE_MOBILE_TIM package before giving up.
            val tmPackage = ShareType.PACKAGE_MOBILE_TIM.flag
            intent = getShareType(tmPackage,
                    shareQQClass, pathUri, mContext.packageManager)
            intent?.also { return intent; }
            ToastUtil.showMessage("请先安装QQ")
        }
        else -> {}
    }
    // PACKAGE_MOBILE_TIM, PACKAGE_QZONE and PACKAGE_SINA reach this line directly, with no toast.
    return null
}

/**
 * Matching is by substring, so any package or class name that merely contains the given text
 * qualifies, and the first match in query order wins.
 */
fun getShareType(shareTypePackage: String, shareTypeClass: String, pathUri: String, packageManager: PackageManager): Intent? {
    var intent = Intent()
    intent.action = Intent.ACTION_SEND
    intent.setPackage(shareTypePackage)
    intent.type = "image/*"
    // The query intent only serves as a probe and is never returned; flags 0 adds no extra
    // filtering.
    var resInfo = packageManager.queryIntentActivities(intent, 0)
    var _intent: Intent? = null
    for (info in resInfo) {
        val activityInfo: ActivityInfo = info.activityInfo
        // com.tencent.mm          com.tencent.mobileqq
        if (activityInfo.packageName.contains(shareTypePackage)) {
            // com.tencent.mobileqq.activity.JumpActivity            com.tencent.mm.ui.tools.ShareImgUI
            if (info.activityInfo.name.contains(shareTypeClass)) {
                _intent = Intent(Intent.ACTION_SEND);
                _intent.setPackage(activityInfo.packageName);
                _intent.type = "image/*"
                _intent.setClassName(activityInfo.packageName, activityInfo.name);
                _intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathUri));
                // FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a non-activity
                // context.
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                _intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                return _intent
            }
        }
    }
    return null
}
