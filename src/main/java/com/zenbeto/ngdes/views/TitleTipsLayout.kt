/*
 * A banner that slides down from above the screen to show a one-line message and slides back up
 * when dismissed. It inflates tips_title_layout as its only child, pads its top below the status
 * bar, and takes every touch, storing the latest action and logging the button's selected state.
 * show sets the text and animates translationY from -900 to 0, dismis runs the reverse, and isShow
 * records which of the two ran last.
 */
package com.zenbeto.ngdes.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import timber.log.Timber

class TitleTipsLayout : LinearLayout {
    private val duration: Long = 400
    var isShow = false
    /**
     * Inflated without a parent, so init replaces its layout params before adding it.
     */
    val rootLayout: View by lazy { View.inflate(context, R.layout.tips_title_layout,null) }
    var action = MotionEvent.ACTION_UP
    var darkRecovery = false

    constructor(context: Context):super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init()
    }

    private fun init(){
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Height scales 88 units of a 750-wide design to point.x, e.g. 1080 / 750 * 88 = 126.72,
        // truncated to 126 px.
        rootLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, (GlobalValue.point.x / 750.0f * 88).toInt())
        setBackgroundResource(R.color.colorBlackBackground)
        // Uses 80 px of top padding while the status bar height is still 0.
        setPadding(0, if (GlobalValue.statusBarHeight != 0)GlobalValue.statusBarHeight else 80,0,0 )
        addView(rootLayout)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            val butState = getButState()

            action = event.action

            when(event.action){
                MotionEvent.ACTION_DOWN -> Timber.d("TitleTipsLayout  按下  butState = ${butState}")
                MotionEvent.ACTION_MOVE -> Timber.d("TitleTipsLayout  滑动  butState = ${butState}")
                MotionEvent.ACTION_UP -> Timber.d("TitleTipsLayout  抬起  butState = ${butState}")
            }
        }

        // Returning true consumes every gesture, so views under the banner never receive these
        // touches.
        return true
    }

    private fun getButState(): Boolean {
        val button = findViewById<Button>(R.id.tips_title_but)
        return button?.isSelected ?: false
    }

    fun show(str:String){
        isShow = true

        findViewById<TextView>(R.id.tips_title_tv)?.text = str

        darkRecovery = darkRecovery


        visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(this, "translationY", -(900f),0f )
        animator.duration = duration
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()

    }

    fun dismis(){
        val animator = ObjectAnimator.ofFloat(this, "translationY", 0f,-(900f))
        animator.duration = duration
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
        // Cleared when the slide starts, not when it ends; the view stays VISIBLE off-screen.
        isShow = false

    }
}
