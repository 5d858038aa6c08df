/*
 * A horizontal toggle in which a thumb view, inflated from R.layout.m_switch, sits inside this
 * LinearLayout and slides along X. A tap, or a call to setSwitchIsSeleced, sets the state,
 * animates the thumb, notifies the listener and then swaps the thumb and track drawables. Only the
 * constructors that take attrs inflate the thumb and read attributes. The travel distance needs
 * layoutWidth, which is known only after onSizeChanged, so that callback replays the current state
 * once the real size exists.
 */
package com.zenbeto.ngdes.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.experimental.onTap

class MSwitch : LinearLayout {
    private var topViewSize = 0
    private var isSeleced = false
    private var padding = 0
    private var layout: View? = null
    var defaultResource = 0
    var nightResource = 0
    var defaultBackgroundResource = 0
    var nightBackgroundResource = 0
    private var layoutWidth = 0
    private var layoutHeight = 0
    private var clickListener: ((Boolean) -> Unit)? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutWidth = w
        layoutHeight = h
        // The padding is taken from paddingLeft only the first time it is positive, and later
        // padding changes are ignored.
        if (paddingLeft > 0 && padding == 0) padding = paddingLeft
        // Replays the state with the real width. For example, width 120, thumb 40 and padding 10
        // give a travel of 120 - 40 - 20 = 60.
        setOpenOrCloss(isSeleced)
    }

    fun setSwitchIsSeleced(isSeleced: Boolean) {
        this.isSeleced = isSeleced
        setOpenOrCloss(isSeleced)
        // The listener fires even when the new state equals the old one.
        clickListener?.invoke(isSeleced)
        setResource()
    }

    fun setOnClickListener(setOnClickListener: ((Boolean) -> Unit)?) {
        this.clickListener = setOnClickListener
    }

    private fun init(attrs: AttributeSet?) {
        layout = initLayout(context)
        addView(layout)
        gravity = Gravity.CENTER_VERTICAL
        initAttrs(attrs)
        onTap {
            openOrCloss()
        }
    }

    private fun openOrCloss() {
        isSeleced = !isSeleced
        setOpenOrCloss(isSeleced)
        clickListener?.invoke(isSeleced)
        setResource()
    }

    private fun setResource() {
        // Drawables swap only when both resources of a pair are non-zero. The unselected state
        // uses the default resource and the selected state uses the night resource.
        if (nightResource != 0 && defaultResource != 0) layout?.setBackgroundResource(if (!isSeleced) defaultResource else nightResource)
        if (nightBackgroundResource != 0 && defaultBackgroundResource != 0) {
            setBackgroundResource(if (!isSeleced) defaultBackgroundResource else nightBackgroundResource)
        }
    }

    private fun initLayout(context: Context): View {
        return inflate(context, R.layout.m_switch, null)
    }

    private fun setOpenOrCloss(isSeleced: Boolean) {
        if (isSeleced) open() else closs()
    }

    private fun initAttrs(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MSwitch)
        val nightBackground = array.getResourceId(R.styleable.MSwitch_msBackgroundNight, 0)
        val defaultBackground = array.getResourceId(R.styleable.MSwitch_msBackground, 0)
        getBackgroundResource(nightBackground, defaultBackground)
        val nightThumb = array.getResourceId(R.styleable.MSwitch_msThumbNight, 0)
        val defaultThumb = array.getResourceId(R.styleable.MSwitch_msThumb, 0)
        setTopViewResource(nightThumb, defaultThumb)
        isSeleced = array.getBoolean(R.styleable.MSwitch_msChecked, false)
        setResource()
        // At this point layoutWidth, topViewSize and padding are all 0, so this animates from 0 to
        // 0. The visible position is set later, in onSizeChanged.
        setOpenOrCloss(isSeleced)
        // The 40 fallback is in pixels, and setTopViewSize truncates it to Int.
        val sizeW = array.getDimension(R.styleable.MSwitch_msThumbWidth, 40f)
        val sizeH = array.getDimension(R.styleable.MSwitch_msThumbHeight, 40f)
        setTopViewSize(sizeW, sizeH)
        array.recycle()
    }

    private fun setTopViewResource(nBgResource: Int, dBgResource: Int) {
        this.nightResource = nBgResource
        this.defaultResource = dBgResource
    }

    fun getBackgroundResource(nightBackgroundResource: Int, defaultBackgroundResource: Int) {
        this.nightBackgroundResource = nightBackgroundResource
        this.defaultBackgroundResource = defaultBackgroundResource
        // Applies the night background at once if it is set. The setResource call in initAttrs
        // then picks the one that matches the checked state.
        if (nightBackgroundResource != 0) setBackgroundResource(nightBackgroundResource)
    }

    private fun setTopViewSize(width: Float, height: Float) {
        topViewSize = width.toInt()
        // Resolves to LinearLayout.LayoutParams, because this class extends LinearLayout.
        val layoutParams = LayoutParams(topViewSize, height.toInt())
        layout?.layoutParams = layoutParams
    }

    private fun open() {
        layout?.let {
            // Both directions start from fixed endpoints rather than from the current translation,
            // so a tap mid-animation makes the thumb jump.
            setAnimation(it, 0f, (layoutWidth - topViewSize - padding * 2).toFloat())
        }
    }

    private fun closs() {
        layout?.let {
            setAnimation(it, (layoutWidth - topViewSize - padding * 2).toFloat(), 0f)
        }
    }

    private fun setAnimation(view: View, fromXValue: Float, toXValue: Float) {
        val translationX = ObjectAnimator.ofFloat(view, "translationX", fromXValue, toXValue)
        translationX.duration = 200
        translationX.start()
    }
}
