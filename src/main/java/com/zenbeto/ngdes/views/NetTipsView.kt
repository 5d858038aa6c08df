/*
 * Shows a one-line network warning strip whose height is animated open or closed in steps driven
 * by delayed Handler messages. setNewNetState decides whether to open or close the strip and sets
 * the tip text. showNetTipsView and dismisNetTipsView each post one step, and the Handler callback
 * applies the height to both this layout and the inflated child. The callback then posts the next
 * step until full or zero height is reached. Tapping the strip runs the callback that matches the
 * current state, and onDestroy stops all further steps.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.experimental.onTap

/**
 * 网络状态提示
 * */
class NetTipsView : LinearLayout {

    /**
     * Created in init and set to null by onDestroy, after which every show or dismiss step does
     * nothing.
     */
    private var mHandler: Handler? = null

    private var switchNetCall : (() -> Unit)? = null

    private var switchHostCall : (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private val sonView: View by lazy {
        View.inflate(context, R.layout.net_tips_view_layout, null)
    }

    private fun init() {
        addView(sonView)
        // The child starts at zero height, so the strip stays collapsed until an opening animation
        // runs.
        sonView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
        sonView.onTap {
            goToSetting()
        }
        mHandler = Handler(Handler.Callback {
            val netTipsTv = findViewById<TextView>(R.id.net_tips_view_tv)
            // Text is reapplied from tips on every step, so once netNormal clears tips the strip
            // goes blank while it closes.
            netTipsTv.text = tips
            when (it.what) {
                show -> {
                    // Below full height the next step is posted. A step that reaches mHeight is
                    // clamped, and increaseHeight is reset for the next opening. With mHeight 64,
                    // animationHeight is 64 / 7.5 ≈ 8.53, giving 17, 25, 34, 42, 51, 59, then 68
                    // clamped to 64.
                    if (it.arg1 < mHeight) {
                        showNetTipsView()
                    } else {
                        it.arg1 = mHeight.toInt()
                        increaseHeight = animationHeight
                    }
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, it.arg1)
                    sonView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, it.arg1)
                }
                dismis -> {
                    // Closing mirrors opening: from 64 the steps are 55, 46, 38, 29, 21, 12, 4,
                    // then about -4, which fails the test and becomes 0, and reduceHeight goes
                    // back to mHeight.
                    if (it.arg1 > 0) {
                        dismisNetTipsView()
                    } else {
                        it.arg1 = 0
                        reduceHeight = mHeight
                    }
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, it.arg1)
                    sonView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, it.arg1)
                }
            }

            true
        })
    }

    /**
     * 前往对应设置
     * */
    private fun goToSetting () {
        if (netState == netNot) switchNetCall?.invoke()
        else if (netState == netWeak) switchHostCall?.invoke()
    }

     fun getSwitchNetCall(): (() -> Unit)? {
         return switchNetCall
     }

     fun setSwitchNetCall(switchNetCall: (() -> Unit)?) {
         this.switchNetCall = switchNetCall
     }

     fun getSwitchHostCall(): (() -> Unit)? {
         return switchHostCall
     }

     fun setSwitchHostCall(switchHostCall: (() -> Unit)?) {
         this.switchHostCall = switchHostCall
     }

    fun setNewNetState (netState: Int, switchHostCall : (() -> Unit)? = null, switchNetCall : (() -> Unit)? = null) {
        // A repeat of the current state is ignored, callbacks included. A new state replaces both
        // callbacks, with null for any that is not passed.
        if (this.netState == netState) return
        this.switchHostCall = switchHostCall
        this.switchNetCall = switchNetCall
        when(netState) {
            netNot -> {
                // A pending closing step is removed and the closing height reset before opening,
                // so a closing animation in progress stops; netNormal does the reverse.
                if (showState != show) {
                    mHandler?.removeMessages(dismis)
                    reduceHeight = mHeight
                    showNetTipsView()
                }
                tips = context.resources.getString(R.string.tips_net_not)
                findViewById<TextView>(R.id.net_tips_view_tv).text = tips
            }
            netWeak -> {
                if (showState != show) {
                    mHandler?.removeMessages(dismis)
                    reduceHeight = mHeight
                    showNetTipsView()
                }
                tips = context.resources.getString(R.string.tips_net_weak)
                findViewById<TextView>(R.id.net_tips_view_tv).text = tips
            }
            netNormal -> {
                if (showState == show) {
                    mHandler?.removeMessages(show)
                    increaseHeight = animationHeight
                    dismisNetTipsView()
                    tips = ""
                }
            }
        }
        this.netState = netState
    }

    /**
     * 展示提示View
     * */
    private fun showNetTipsView() {
        mHandler?.run {
            showState = show
            val message = Message.obtain()
            // increaseHeight starts at one step, so the first posted height is already two steps.
            increaseHeight += animationHeight
            message.arg1 = increaseHeight.toInt()
            message.what = showState
            this.sendMessageDelayed(message, animationTimeInterval)
        }
    }

    /**
     * 关闭提示View
     * */
    private fun dismisNetTipsView() {
        mHandler?.run {
            showState = dismis
            val message = Message.obtain()
            reduceHeight -= animationHeight
            message.arg1 = reduceHeight.toInt()
            message.what = showState
            this.sendMessageDelayed(message, animationTimeInterval)
        }
    }

    fun onDestroy(){
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
    }

    companion object {
        /**
         * 无网
         * */
        val netNot = 1

        /**
         * 网络差
         * */
        val netWeak = 2

        /**
         * 正常
         * */
        val netNormal = 3
    }

    /**
     * Starts at netNormal, so a first call with netNormal does nothing.
     */
    private var netState = netNormal

    /**
     * show and dismis serve both as Handler message codes and as values of showState.
     */
    private val show = 1

    private val dismis = 2

    private var showState: Int = dismis

    private var tips: String = ""

    /**
     * 默认高度
     * */
    private val mHeight = GlobalValue.point.x / 750f * 64

    /**
     * 动画时长
     * */
    private val animationTime = 150f

    /**
     * 动画间隔时长
     * */
    private val animationTimeInterval = 20L

    /**
     * 每次改变的高度
     * */
    private val animationHeight = mHeight / (animationTime / animationTimeInterval)

    /**
     * 高度累加值
     * */
    private var increaseHeight = animationHeight

    /**
     * 高度衰减值
     * */
    private var reduceHeight = mHeight

}
