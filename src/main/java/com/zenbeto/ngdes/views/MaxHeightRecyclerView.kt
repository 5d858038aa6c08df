/*
 * Caps this RecyclerView's measured height when the mhrvMaxHeight attribute is positive. It does
 * this by swapping the parent's height spec for an AT_MOST spec at that cap. When the attribute is
 * absent, or the single-argument constructor is used, the cap stays 0 and measuring is unchanged.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R

/**
 * RecyclerView implementation with max height property.
 */
class MaxHeightRecyclerView : RecyclerView {
    private var mMaxHeight = 0


    constructor(context: Context?) : super(context!!) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        if (attrs != null) {
            this.initialize(context, attrs)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle) {
        if (attrs != null) {
            this.initialize(context, attrs)
        }
    }

    private fun initialize(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // getLayoutDimension also returns the negative match_parent and wrap_content constants,
        // and these fail the > 0 check, so they set no cap.
        this.mMaxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightRecyclerView_mhrvMaxHeight, this.mMaxHeight)
        typedArray.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        var usedSpec = heightSpec
        if (this.mMaxHeight > 0) {
            val maxHeightSpec = View.MeasureSpec.makeMeasureSpec(this.mMaxHeight, MeasureSpec.AT_MOST)
            // The parent's own height spec is discarded entirely, including an EXACTLY or a
            // smaller limit.
            usedSpec = maxHeightSpec
        }

        super.onMeasure(widthSpec, usedSpec)
    }
}
