package com.zenbeto.ngdes.views

import android.content.Context
import android.widget.LinearLayout

/**
 * List dividers drawn with the theme's android:listDivider.
 */
class DividerItemDecoration(context: Context, orientation: Int) :
    androidx.recyclerview.widget.DividerItemDecoration(context, orientation) {

    companion object {
        /**
         * A line below each item of a vertical list.
         */
        fun verticalLine(context: Context) = DividerItemDecoration(context, LinearLayout.VERTICAL)
    }
}
