/*
 * A ViewPager that wraps its tallest page: onMeasure measures each current child at the pager's
 * width with unbounded height, then passes the largest height as an exact spec to the normal
 * measure.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class WrapViewPager : ViewPager {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, getMaxHeightFromChildrenPage(widthMeasureSpec))
    }

    private fun getMaxHeightFromChildrenPage(widthMeasureSpec: Int): Int {
        var maxHeight = 0
        val childCount = childCount
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            // UNSPECIFIED lets each page report its natural height, e.g. pages of 300 and 450 px
            // give 450.
            view.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            val height = view.measuredHeight
            if (height > maxHeight) maxHeight = height
        }
        return MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
    }

}
