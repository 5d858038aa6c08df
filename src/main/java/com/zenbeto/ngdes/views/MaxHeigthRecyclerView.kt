/*
 * Always caps the measured height with an AT_MOST spec at R.dimen.max_height_checkable_dialog and
 * discards the parent's height spec. The dimension is read again on every measure pass.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R

class MaxHeigthRecyclerView : RecyclerView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val customHeightSpec = View.MeasureSpec.makeMeasureSpec(
            resources.getDimensionPixelSize(R.dimen.max_height_checkable_dialog),
            MeasureSpec.AT_MOST
        )
        super.onMeasure(widthSpec, customHeightSpec)
    }
}
