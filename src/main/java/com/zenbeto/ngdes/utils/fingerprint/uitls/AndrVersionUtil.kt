/*
 * Reports whether the device's Android API level is at least P or at least M.
 */
package com.zenbeto.ngdes.utils.fingerprint.uitls

import android.os.Build

public object AndrVersionUtil {
    val isAboveAndrP: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    val isAboveAndrM: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
