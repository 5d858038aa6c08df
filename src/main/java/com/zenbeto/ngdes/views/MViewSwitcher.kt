/*
 * A vertical announcement ticker. It inflates one row per bean, stacks the rows in this layout and
 * offsets every row except the first by itemHeight below. A Handler loop runs every ANIM_INTERVAL;
 * each step slides the current row up and out while the next row slides up into place, then
 * advances both indexes cyclically. onPause drops pending steps, and onResume rebuilds the handler
 * and restarts the loop. A tapped row is mapped back to its bean by position.
 */
package com.zenbeto.ngdes.views

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.AnnounceListBean
import com.zenbeto.ngdes.experimental.onTapReturnView

import skin.support.widget.SkinCompatRelativeLayout

import timber.log.Timber

class MViewSwitcher : SkinCompatRelativeLayout {

    private var beans: ArrayList<AnnounceListBean>? = null
    private var listView: ArrayList<View>? = null
    private var mHandler: Handler? = null
    private val ANIM_START_TAG = 0
    private val ANIM_LOOP_TAG = 1
    private val DURATION = 600L
    private val ANIM_INTERVAL = 4000L
    private var indexStart = 0
    private var indexNext = 0
    private var itemClickListener: ((AnnounceListBean) -> Unit)? = null

    var isPause = false
    /**
     * Scales 60 units of a 750-wide design to the screen width. For example, point.x 1080 gives
     * 1080 / 750 * 60 = 86.4 px.
     */
    private var itemHeight = GlobalValue.point.x / 750f * 60

    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(attrs)
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(attrs)
        init()
    }

    private fun init() {
        initHandler()
    }

    fun setSize(beans: ArrayList<AnnounceListBean>) {
        // Only the first call builds rows, and later calls return here unchanged.
        if (listView != null) return
        this.beans = beans
        listView = ArrayList()
        beans.forEachIndexed { i, bean ->
            val view = View.inflate(context, R.layout.item_view_switcher, null)
            if (i != 0) view.y = itemHeight
            view.onTapReturnView {
                // Matches the tapped view by equality to find its index, which is the same as its
                // bean's index.
                listView?.forEachIndexed { index, view ->
                    if (view == it) itemClickListener?.invoke(beans[index])
                }
            }
            addView(view)
            listView?.add(view)
            val text = bean.title
            text?.let {
                val tv = view.findViewById<TextView>(R.id.text_notice)
                tv.text = text
            }
        }
        indexStart = 0
        indexNext = 1
        // A single row never animates. sendEmptyMessage queues the first step without delay.
        if (beans.size > 1) mHandler?.sendEmptyMessage(ANIM_LOOP_TAG)
    }

    fun setOnItemClickListener(itemClickListener: (AnnounceListBean) -> Unit) {
        this.itemClickListener = itemClickListener
    }

    private fun initAttrs(attrs: AttributeSet?) {

    }

    /**
     * Both indexes wrap to 0 after the last row. For example, with 3 rows, start 2 and next 0
     * become start 0 and next 1.
     */
    private fun setIndex() {
        listView?.apply {
            if (size > 1) {
                if (indexStart == size - 1) {
                    indexStart = 0
                } else {
                    indexStart += 1
                }
                if (indexNext == size - 1) {
                    indexNext = 0
                } else {
                    indexNext += 1
                }
            }
        }

    }

    private fun outAnim(view: View) {
        val translationX = ObjectAnimator.ofFloat(view as View, "translationY", 0f, -itemHeight)
        translationX.duration = DURATION
        translationX.start()
    }

    private fun openAnim(view: View) {
        // The row that is coming in always starts from itemHeight, so a row parked at -itemHeight
        // by outAnim jumps below before it rises.
        val translationX = ObjectAnimator.ofFloat(view as View, "translationY", itemHeight, 0f)
        translationX.duration = DURATION
        translationX.start()
    }

    private fun initHandler() {
        // Clears the old handler's queue so that a replaced handler cannot keep a second loop
        // running.
        mHandler?.removeCallbacksAndMessages(null)
        // This constructor binds the handler to the looper of the thread that builds the view.
        mHandler = Handler(object : Handler.Callback {
            override fun handleMessage(message: Message): Boolean {
                listView?.apply {
                    outAnim(get(indexStart))
                    openAnim(get(indexNext))
                    Timber.d("indexStart = $indexStart    indexNext = $indexNext  ")
                    setIndex()
                }
                // Only ANIM_LOOP_TAG schedules the next step, so ANIM_START_TAG would run a single
                // step.
                when (message.what) {
                    ANIM_LOOP_TAG -> {
                        val msg = Message.obtain()
                        msg.what = ANIM_LOOP_TAG
                        mHandler?.sendMessageDelayed(msg, ANIM_INTERVAL)
                    }
                    ANIM_START_TAG -> {
                    }
                }
                return true
            }
        })
    }

    fun onResume() {
        // Acts only after onPause has run and after setSize has supplied beans.
        if (isPause && beans != null) {
            initHandler()
            beans?.let {
                if (it.size > 1) mHandler?.sendEmptyMessage(ANIM_LOOP_TAG)
            }
        }
    }

    fun onPause() {
        isPause = true
        // Removes queued steps only, so animations already started still finish.
        mHandler?.removeCallbacksAndMessages(null)
    }

}
