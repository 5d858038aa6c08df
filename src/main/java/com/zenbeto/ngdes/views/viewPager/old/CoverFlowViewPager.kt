/*
 * Shows a list of views as the pages of a ViewPager that is inset 40 dp from each side of this
 * layout. Clipping is off in both, so the neighbouring pages stay visible in the margins, drawn
 * through ZoomPageTransformer. setViewList replaces the list and notifies the adapter, which adds
 * and removes those same view objects as pages. Each selected position goes to the listener set by
 * setOnPageSelectListener. Touches on this layout are forwarded to the pager, so the margins can
 * be swiped too.
 */
package com.zenbeto.ngdes.views.viewPager.old

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.utils.ZoomPageTransformer
import com.zenbeto.ngdes.views.viewPager.OnPageSelectListener

/**
 * Pages through the views given to setViewList. The pager is narrower than this layout, so the
 * neighbouring pages show, zoomed down, at both sides; each page change is passed to the
 * OnPageSelectListener.
 */
class CoverFlowViewPager : RelativeLayout {
    private val mViewPager = ViewPager(context)
    private val mViewList = ArrayList<View>()
    private var listener: OnPageSelectListener? = null

    private val mAdapter = object : PagerAdapter() {
        override fun getCount() = mViewList.size

        override fun isViewFromObject(view: View, `object`: Any) = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = mViewList[position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        // Returns the view's current index, or POSITION_NONE once setViewList has dropped it, so
        // notifyDataSetChanged moves the pages that were kept and destroys the removed ones.
        override fun getItemPosition(`object`: Any): Int {
            val index = mViewList.indexOf(`object`)
            return if (index >= 0) index else PagerAdapter.POSITION_NONE
        }
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        clipChildren = false
        // 40 dp in pixels; at xxhdpi (density 3) that is 120 px on each side.
        val margin = (40 * resources.displayMetrics.density).toInt()
        mViewPager.clipChildren = false
        // Keeps two pages on each side attached, so the side pages shown in the margins exist.
        mViewPager.offscreenPageLimit = 2
        mViewPager.setPageTransformer(false, ZoomPageTransformer())
        mViewPager.adapter = mAdapter
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                listener?.select(position)
            }
        })
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.setMargins(margin, 0, margin, 0)
        addView(mViewPager, params)
        // 把本布局收到的触摸事件转交给 ViewPager, so the side pages can be swiped too.
        setOnTouchListener { _, event -> mViewPager.dispatchTouchEvent(event) }
    }

    fun setViewList(lists: List<View>) {
        mViewList.clear()
        mViewList.addAll(lists)
        mAdapter.notifyDataSetChanged()
    }

    fun setOnPageSelectListener(listener: OnPageSelectListener?) {
        this.listener = listener
    }
}
