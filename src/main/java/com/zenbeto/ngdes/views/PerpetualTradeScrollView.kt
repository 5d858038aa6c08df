/*
 * Scroll container that hands scrolling over to the RecyclerViews inside a ViewPager once its
 * content has scrolled by topViewHeight. After layout it takes the tab bar and the pager from
 * fixed positions in its single child. At each touch down it gathers the RecyclerViews under the
 * pager's children. Each scroll change runs the listener and then switches modes. At or past
 * topViewHeight the view is pinned there and nested scrolling moves to the lists; above it, the
 * lists lose nested scrolling and return to their first item.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

class PerpetualTradeScrollView: ScrollView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init () {

    }

    private var tabLayout: LinearLayout? = null

    private var viewPageLayout: ViewPager? = null

    /**
     * topView的高度值
     * */
    private var topViewHeight: Int = 0

    /**
     * View完成布局，初始化TabLayout 和 ViewPager
     * */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The first child must be a ViewGroup whose second child is a LinearLayout and whose
        // fourth is a ViewPager, otherwise these casts throw.
        val scrollLayout = getChildAt(0) as ViewGroup
        tabLayout = scrollLayout.getChildAt(1) as LinearLayout
        viewPageLayout = scrollLayout.getChildAt(3) as ViewPager
    }

    /**
     * 是否响应RecyclerView 滑动
     * */
    var recyclerViewResponse = false

    /**
     * Stays true while the lists own scrolling, so each mode switch runs once per crossing of
     * topViewHeight.
     */
    private var recyclerViewIsHandling = false

    private val lists: ArrayList<RecyclerView> by lazy {
        ArrayList()
    }

    var foo: (()->Unit)? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        foo?.invoke()
        scrollChangedSet(t)
    }

    private fun scrollChangedSet(t: Int) {
        // Does nothing until the first layout has found the tab bar.
        tabLayout?.run {
            if(topViewHeight <= t) {
                if(!recyclerViewIsHandling) {
                    recyclerViewResponse = true
                    this@PerpetualTradeScrollView.isNestedScrollingEnabled = false
                    lists.forEach {
                        it.isNestedScrollingEnabled = true
                    }
                    recyclerViewIsHandling = true
                }

                if (topViewHeight <= t){
                    // Pins the position: with topViewHeight 300, a scroll to 320 is set back to
                    // 300.
                    this@PerpetualTradeScrollView.scrollY = topViewHeight
                }
            } else {
                scrollViewResponse()
            }
        }
    }

    private fun scrollViewResponse () {
        if(recyclerViewIsHandling) {
            recyclerViewResponse = false
            lists.forEach {
                it.isNestedScrollingEnabled = false
                // Any exception from scrollToPosition is ignored, so the remaining lists are still
                // reset.
                try {
                    it.scrollToPosition(0)
                } catch (e: Exception){
                }
            }
            recyclerViewIsHandling = false
        }
    }

    fun setScrollViewListener(foo: (()->Unit)?) {
        this.foo = foo
    }

    fun setTopViewHeight(topViewHeight: Int) {
        this.topViewHeight = topViewHeight
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Lists are collected again at the start of each touch once the pager has pages, so
        // later or recreated pages are included.
        if(ev?.action == MotionEvent.ACTION_DOWN && viewPageLayout != null) {
            val count = viewPageLayout?.adapter?.count
            if(count!=null && count>0) {
                lists.clear()
                for (index in 0 until count) {
                    // Indexes run up to the adapter count, but getChildAt returns null past the
                    // attached pages, and getListView skips null.
                    getListView(viewPageLayout?.getChildAt(index))
                }
                lists.forEach {
                    it.isNestedScrollingEnabled = recyclerViewResponse
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun getListView (view: View?) {
        view?.apply {
            if(view is RecyclerView) {
                lists.add(view)
            } else if (view is ViewGroup) {
                val count = view.childCount
                if(count > 0){
                    for(index in 0 until count ) {
                        getListView(view[index])
                    }
                }
            }
        }
    }
}
