/*
 * Shows a row of image items in a ViewPager with a checkbox on each, and the code here keeps at
 * most one of them checked. Each constructor inflates the layout, finds the pager and calls init.
 * init makes a CommissionsScreenAdapter both the pager adapter and its page change listener, and
 * page selections come back through select to an outside listener. setViewList must run after
 * construction to build the item views and hand them to the adapter. dispatchTouchEvent stores the
 * last touch x in upX, and the item click handler reads it to decide whether the tap landed on the
 * item left of the clicked one.
 */
package com.zenbeto.ngdes.views.viewPager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.CommissionsScreenAdapter
import com.zenbeto.ngdes.utils.onClick

class CoverFlowViewPager : RelativeLayout, OnPageSelectListener {
    private var mAdapter: CommissionsScreenAdapter? = null
    private lateinit var mViewPager: ViewPager
    private val mViewList = ArrayList<View>()
    private var listener: OnPageSelectListener? = null
    /**
     * Rounds image corners by 10 pixels for every Glide load in setViewList; it is built on first
     * use.
     */
    private val options: RequestOptions by lazy { RequestOptions.bitmapTransform(RoundedCorners(10)) }
    /**
     * Last touch x in this layout's coordinates, from dispatchTouchEvent; -100 marks that a click
     * has already used it.
     */
    var upX: Int = 0
    /**
     * Index in mViewList of the checked item, or -1 when none is checked.
     */
    var selectPosition: Int = -1

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_cover_flow, this)
        mViewPager = findViewById<View>(R.id.vp_conver_flow) as ViewPager
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_cover_flow, this)
        mViewPager = findViewById<View>(R.id.vp_conver_flow) as ViewPager
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.widget_cover_flow, this)
        mViewPager = findViewById<View>(R.id.vp_conver_flow) as ViewPager
        init()
    }

    private fun init() {

        mAdapter = CommissionsScreenAdapter().apply {
            setOnPageSelectListener(this@CoverFlowViewPager)
        }
        mViewPager.apply {
            adapter = mAdapter
            // The !! relies on mAdapter having been assigned just above.
            addOnPageChangeListener(mAdapter!!)
            // Keeps three pages on each side of the current one attached, so neighbouring items
            // stay laid out.
            offscreenPageLimit = 3
        }

        /**
         * 把本布局收到的触摸事件转交给 ViewPager。
         *
         * */
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return mViewPager.dispatchTouchEvent(event)
            }

        })


    }

    /**
     * Records x on down, move and up before normal dispatch, so upX holds the up position when the
     * click listener runs after ACTION_UP.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                upX = ev.x.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                upX = ev.x.toInt()

            }

            MotionEvent.ACTION_UP -> {
                upX = ev.x.toInt()
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     * Each entry is passed to Glide as the load model, so it is treated as an image resource id;
     * views are built in list order and that order gives each view its click position.
     */
    fun setViewList(lists: List<Int>) {
        mViewList.clear()
        // Starts with item 1 selected when it exists, matching the checked box set below and the
        // setCurrentItem(1) call.
        selectPosition = if (lists.size > 1) 1 else -1
        var index = 0
        lists.forEach { i ->
            val view = View.inflate(context, R.layout.item_commissions_screen, null)
            view?.let {
                val imageView = view.findViewById<ImageView>(R.id.item_commissions_screen_iv)
                imageView?.let {
                    Glide.with(it).load(i).apply(options).into(it)
                }
                // Padding comes from the adapter's sWidthPadding and sHeightPadding, equal on both
                // sides of each axis.
                view.setPadding(
                    mAdapter!!.sWidthPadding,
                    mAdapter!!.sHeightPadding,
                    mAdapter!!.sWidthPadding,
                    mAdapter!!.sHeightPadding
                )
                setOnItemClick(view, index)
                if (index == 1) {
                    view.findViewById<CheckBox>(R.id.item_commissions_screen_check_box).apply {
                        isChecked = true
                    }
                }
                index++
                mViewList.add(view)
            }
        }
        // The click handler indexes mViewList by the same positions that the adapter receives
        // here.
        mAdapter!!.setData(mViewList)

        /**
         * 为了让用户一进来到推荐位而不是0在设置一下位置
         *
         * */
        mViewPager.setCurrentItem(1)
    }

    /**
     * Toggles the checked item when view is clicked; position is the view's index in mViewList.
     */
    private fun setOnItemClick(view: View, position: Int) {
        view.onClick {
            try {
                // 抬起位置不为-100且在中间条目左边缘之左时，点中的是前一个条目。
                var newPosition = position
                // For example, with GlobalValue.point.x 1080 and a first item 600 wide, the limit
                // is 540 - 300 = 240, so an upX of 200 on item 3 selects item 2; item 0 never
                // shifts.
                if (upX != -100 && position > 0 && upX < (GlobalValue.point.x.toFloat() / 2.0F) - (mViewList[0].width.toFloat() / 2.0F)) {
                    newPosition--
                }
                // There are three cases: if another item is checked, the check moves to
                // newPosition; if the same item is checked, it clears to -1; if none is checked,
                // newPosition becomes checked.
                if (selectPosition != -1) {
                    if (selectPosition != newPosition) {
                        //移动了指定
                        val view: CheckBox =
                            mViewList[selectPosition].findViewById(R.id.item_commissions_screen_check_box)
                        view.isChecked = false
                        val newView: CheckBox = mViewList[newPosition].findViewById(
                            R.id.item_commissions_screen_check_box
                        )
                        newView.isChecked = true
                        selectPosition = newPosition
                    } else {
                        // 没有移动指定，之直接取消选中状态。
                        val newView: CheckBox =
                            mViewList[selectPosition].findViewById(R.id.item_commissions_screen_check_box)
                        newView.isChecked = false
                        selectPosition = -1
                    }
                } else {
                    // 初始没有赋值任何位置。
                    val newView: CheckBox =
                        mViewList[newPosition].findViewById(R.id.item_commissions_screen_check_box)
                    newView.isChecked = true
                    selectPosition = newPosition
                }
                // Marks upX as used, so a later click with no new touch skips the left shift.
                upX = -100

            } catch (e: Exception) {
            }
        }
    }

    /**
     * The adapter calls this through the listener registered in init, and the call is passed on to
     * the outside listener if one is set.
     */
    override fun select(position: Int) {
        listener?.select(position)
    }

    /**
     * Passing null removes the outside listener, and select then does nothing.
     */
    fun setOnPageSelectListener(listener: OnPageSelectListener?) {
        this.listener = listener
    }
}
