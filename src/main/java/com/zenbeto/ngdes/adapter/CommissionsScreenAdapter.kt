/*
 * Shows a list of views supplied by the caller as ViewPager pages. It also acts as the pager's
 * page-change listener, so it must be registered for scroll callbacks as well as set as the
 * adapter. While the user swipes, it pads the outgoing and incoming pages to give a scale-like
 * effect.
 */
package com.zenbeto.ngdes.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.views.viewPager.OnPageSelectListener

class CommissionsScreenAdapter : PagerAdapter(), ViewPager.OnPageChangeListener {
    private var mViewList: List<View>? = null

    /**
     * The padding scales with screen width against a 750 unit baseline and is computed once on
     * first use. For example, a width of 1080 gives 1.44 per unit, so this is 57 and the height
     * padding is 86.
     */
    val sWidthPadding: Int by lazy {
        val temp = GlobalValue.point.x / 750.0f
        (40 * temp).toInt()
    }
    val sHeightPadding: Int by lazy {
        val temp = GlobalValue.point.x / 750.0f
        (60 * temp).toInt()
    }

    private var listener: OnPageSelectListener? = null

    fun setOnPageSelectListener(listener: OnPageSelectListener?) {
        this.listener = listener
    }

    /**
     * Replacing the list and notifying the pager makes the page count follow the new list.
     */
    fun setData(mViewList: List<View>) {
        this.mViewList = mViewList
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return if (mViewList == null) 0 else mViewList!!.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The caller's own View instances are added directly, so each one must not already be
        // attached to another parent.
        val view = mViewList!![position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }


    override fun onPageScrollStateChanged(state: Int) {}

    // Pads the current and next page in proportion to the scroll offset
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (mViewList!!.size <= 0) {
            return
        }
        if (position >= mViewList!!.size) return
        // The current page grows padding as it leaves. With offset 0.25 and paddings of 57 and 86,
        // it gets 14 on the sides and 21 on top and bottom.
        val topPadding = (sHeightPadding * positionOffset).toInt()
        val leftRightPadding = (sWidthPadding * positionOffset).toInt()
        mViewList!![position].setPadding(leftRightPadding, topPadding, leftRightPadding, topPadding)
        if (position >= mViewList!!.size - 1) return
        // The next page gets the complement. At offset 0.25 it has 42 and 64, which shrink to 0 as
        // it settles.
        val r = 1 - positionOffset
        val leftRightPadding1 = (sWidthPadding * r).toInt()
        val topPadding1 = (sHeightPadding * r).toInt()
        mViewList!![position + 1].setPadding(
            leftRightPadding1,
            topPadding1,
            leftRightPadding1,
            topPadding1
        )
    }

    override fun onPageSelected(position: Int) {
    }
}
