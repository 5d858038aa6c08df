/*
 * Both properties treat the Float as dip and return pixels using the application's display
 * metrics.
 */
package com.zenbeto.ngdes.utils

import android.util.TypedValue
import com.zenbeto.ngdes.NgdesApplication

val Float.px get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, NgdesApplication.instance.resources.displayMetrics)
val Float.dp get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, NgdesApplication.instance.resources.displayMetrics)
