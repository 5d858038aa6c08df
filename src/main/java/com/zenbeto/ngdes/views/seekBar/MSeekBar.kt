/*
 * Draws a horizontal stepped slider: a base line with evenly spaced mark bitmaps, a coloured line
 * and selected marks up to the current percent, and a thumb bitmap at that percent. Styled
 * attributes and the night-mode flag pick sizes, colours and bitmaps once at construction, and
 * onMeasure must see an exact width before the track geometry is non-zero. Touches turn the x
 * position into a 0..100 progress through setProgress, which triggers a redraw, while an optional
 * popup above the thumb shows the percent during a drag. On release the final progress goes to the
 * listener set by setTouchListener, and changeColor swaps bitmaps and paints at runtime.
 */
package com.zenbeto.ngdes.views.seekBar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R

import timber.log.Timber

class MSeekBar : View {
    /**
     * Set on each ACTION_DOWN and compared on ACTION_UP to detect a press shorter than 200 ms.
     */
    var downTime: Long = 0
    private var defaultColor: Int = 0
    private var selectorColor: Int = 0
    /**
     * Largest exact width measured so far; geometry is recomputed only when a larger exact width
     * arrives.
     */
    var mWidth = 0
    private var mHeight = 0
    /**
     * Number of evenly spaced marks including both ends; marksInterval and the selected-mark step
     * both divide by marksCount - 1.
     */
    private var marksCount = 1
    private var marksY = 0f
    private var thumbX = 0f
    private var thumbY = 0f
    private var marksSelectorResourceId = 0
    private var marksDefaultResourceId = 0
    private var thumbResourceId = 0

    /**
     * Left inset of the track, 20/750 of GlobalValue.point.x; endX mirrors it on the right so the
     * track is centred.
     */
    private var startX = GlobalValue.point.x / 750f * 20

    private var endX = 0f

    private var lineHeight = 0f
    private var marksWidth = 0
    private var marksHeight = 0
    private var thumbMarksWidth = 0
    private var thumbMarksHeight = 0

    private var popBackgroundColor = 0
    private var popTextColor = 0
    private var mProgress = 0

    private val defaultPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val bitmapPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    private val selectorPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var thumbBitmap: Bitmap? = null
    private var marksSelectorBitmap: Bitmap? = null
    private var marksDefaultBitmap: Bitmap? = null

    private var viewWidth = 0f

    /**
     * Pixel distance between neighbouring marks, set in onMeasure.
     */
    private var marksInterval = 0f

    private var actionDownTime = 0L

    /**
     * True only when the sbShowPop attribute equals 1; the popup views below are created only
     * then, otherwise they stay null and showing, updating or hiding the popup does nothing.
     */
    private var isShowPop: Boolean = false
    private var mTopContentView: LinearLayout? = null
    private var mProgressTextView: TextView? = null
    private var mArrowView: ArrowView? = null
    private var mIndicatorView: View? = null
    private var mIndicatorPopW: PopupWindow? = null
    private var popTextSize: Float = 0f

    /**
     * Receives the final progress on every ACTION_UP.
     */
    private var touchListener: ((Int) -> Unit)? = null

    /**
     * When set, a press while not logged in calls this instead of moving the bar.
     */
    private var setIsLogin: (() -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttrs(attrs)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MSeekBar)

        if (typedArray != null) {
            // Night mode picks a separate set of mark and thumb bitmaps; the thumb and selected
            // marks can be replaced later through changeColor.
            if (GlobalValue.isNight()!!) {
                marksDefaultResourceId = R.mipmap.seek_bar_default_marks_night
                thumbResourceId = R.mipmap.thumb_drawable_green_night
                marksSelectorResourceId = R.mipmap.seek_bar_selector_marks_green_night
            } else {
                marksDefaultResourceId = R.mipmap.seek_bar_default_marks
                thumbResourceId = R.mipmap.thumb_drawable_green
                marksSelectorResourceId = R.mipmap.seek_bar_selector_marks_green
            }

            marksWidth =
                typedArray.getDimension(R.styleable.MSeekBar_sbMarksWidth, 0f).toInt()
            marksHeight =
                typedArray.getDimension(R.styleable.MSeekBar_sbMarksHeight, 0f).toInt()
            lineHeight = typedArray.getDimension(R.styleable.MSeekBar_sbLineHeight, 0f)
            popTextSize = typedArray.getDimension(R.styleable.MSeekBar_sbPopTextSize, 0f)
            thumbMarksWidth =
                typedArray.getDimension(R.styleable.MSeekBar_sbThumbMarksWidth, 0f).toInt()
            thumbMarksHeight =
                typedArray.getDimension(R.styleable.MSeekBar_sbThumbMarksHeight, 0f).toInt()

            marksCount = typedArray.getInteger(R.styleable.MSeekBar_sbMarksCount, 1)
            defaultColor = typedArray.getColor(
                R.styleable.MSeekBar_sbDefaultColor,
                Color.parseColor("#ffffff")
            )
            selectorColor = typedArray.getColor(
                R.styleable.MSeekBar_sbSelectorColor,
                Color.parseColor("#ffffff")
            )

            popBackgroundColor = typedArray.getColor(
                R.styleable.MSeekBar_sbPopBackgroundColor,
                Color.parseColor("#ffffff")
            )

            popTextColor = typedArray.getColor(
                R.styleable.MSeekBar_sbPopTextColor,
                Color.parseColor("#ffffff")
            )
            // Any value other than 1, including the default 2, leaves the popup off.
            isShowPop = typedArray.getInt(
                R.styleable.MSeekBar_sbShowPop,
                2
            ) == 1
            typedArray.recycle()


            // The base line takes its colour from a colour resource chosen by night mode; only
            // changeColor replaces it later, and both paints use lineHeight as stroke width.
            defaultPaint.color =
                context.resources.getColor(if (GlobalValue.isNight()!!) R.color.line_ebeef5_night else R.color.line_ebeef5)
            selectorPaint.color = selectorColor

            defaultPaint.strokeWidth = lineHeight
            selectorPaint.strokeWidth = lineHeight

            // Each bitmap is decoded at resource size and scaled to the dimensions read from the
            // attributes above.
            marksSelectorBitmap = scaleBitmap(BitmapFactory.decodeResource(context.resources, marksSelectorResourceId), marksWidth, marksHeight)

            marksDefaultBitmap = scaleBitmap(BitmapFactory.decodeResource(context.resources, marksDefaultResourceId), marksWidth, marksHeight)

            thumbBitmap = scaleBitmap(BitmapFactory.decodeResource(context.resources, thumbResourceId), thumbMarksWidth, thumbMarksHeight)

            if (isShowPop) {
                initPop()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val sizeW = MeasureSpec.getSize(widthMeasureSpec)
        when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.AT_MOST -> {
                Timber.d("fqtrwe   AT_MOST   mWidth = $sizeW")
            }
            MeasureSpec.UNSPECIFIED -> {
                Timber.d("fqtrwe   UNSPECIFIED   mWidth = $sizeW")
            }
            // Only an exact, positive width larger than any seen before recomputes the geometry,
            // e.g. a width of 420 with startX 20 gives endX 400, viewWidth 380 and, with five
            // marks, marksInterval 95; AT_MOST and UNSPECIFIED only log.
            MeasureSpec.EXACTLY -> {
                if (sizeW > 0) {
                    if (sizeW > mWidth) {
                        mWidth = sizeW

                        val sizeH =  MeasureSpec.getSize(heightMeasureSpec)

                        mHeight = sizeH

                        // Centres the marks vertically, e.g. height 60 and mark height 20 put
                        // their top at 20; thumbY does the same with the thumb height.
                        marksY = sizeH / 2f - marksHeight / 2f

                        thumbY = sizeH / 2f - thumbMarksHeight / 2f

                        endX = sizeW - startX

                        viewWidth = endX - startX

                        marksInterval = viewWidth / (marksCount - 1)

                        invalidate()
                    }

                }
            }
            else -> {
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            drawing(canvas)
        } catch (e: Exception) {
        }
    }

    // Keeps the parent from intercepting the gesture while the bar is being touched.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        parent?.let {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> it.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> it.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                try {
                    downTime = System.currentTimeMillis()
                    // Returning false declines the gesture, so the view gets no further events
                    // from this press and the progress stays unchanged.
                    if (setIsLogin != null && !GlobalValue.isLogin()) {
                        setIsLogin?.invoke()
                        return false
                    }
                    actionDownTime = System.currentTimeMillis()
                    // Touch x minus the inset, as a percent of the track, e.g. x 540 gives
                    // (540 - 28.8) / 1022.4 * 100 = 50; setProgress clamps to 0..100.
                    setProgress(((event.x - startX) / viewWidth * 100).toInt())
                } catch (e: Exception) {
                    // Any failure while handling the press dismisses the popup.
                    hide()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                try {
                    // Dragging moves the progress, then shows the popup or moves it over the new
                    // thumb position.
                    setProgress(((event.x - startX) / viewWidth * 100).toInt())
                    updateIndicator()
                } catch (e: Exception) {
                    hide()
                }
            }
            MotionEvent.ACTION_UP -> {
                val currentTime = System.currentTimeMillis()
                // Progress is computed again from the release point; setProgress clamps it
                // afterwards.
                val progress = ((event.x - startX) / viewWidth * 100).toInt()

                // A quick tap near the end jumps straight to 100%
                if (currentTime - downTime < 200 && progress > 80) {
                    Timber.d("progress = $progress     time = ${currentTime - downTime}")
                    setProgress(100)
                } else {
                    setProgress(progress)
                }
                // The popup is dismissed on release and the listener always receives the final
                // value, even when it did not change.
                hide()

                touchListener?.invoke(mProgress)
            }
        }

        // Returning true keeps MOVE and UP events of the gesture coming to this view.
        return true
    }


    private fun initPop() {
        mIndicatorView = View.inflate(context, R.layout.seek_bar_indicator, null)
        mTopContentView = mIndicatorView?.findViewById<View>(R.id.indicator_container) as LinearLayout
        mProgressTextView = mIndicatorView?.findViewById<View>(R.id.isb_progress) as TextView
        // Measured with unspecified specs so measuredWidth exists before the first show, where it
        // centres the popup over the thumb.
        mIndicatorView!!.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        // -2 is wrap content for both sizes; false keeps the popup unfocusable so touches keep
        // reaching the bar.
        mIndicatorPopW = PopupWindow(mIndicatorView, -2, -2, false)

        mArrowView = mIndicatorView?.findViewById<View>(R.id.indicator_arrow) as ArrowView
        mArrowView?.setColor(popBackgroundColor)

        // Arrow and bubble share popBackgroundColor, while the text colour and pixel size come
        // from the attributes.
        mTopContentView!!.background = getGradientDrawable()

        mProgressTextView?.setTextColor(popTextColor)
        mProgressTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, popTextSize)

    }

    private fun getGradientDrawable(): GradientDrawable {
        // The background resource is cast to GradientDrawable and filled with popBackgroundColor.
        val gradientDrawable = context.resources.getDrawable(R.drawable.seek_bar_pop_top_background) as GradientDrawable
        gradientDrawable.setColor(popBackgroundColor)
        return gradientDrawable
    }

    private fun drawing(canvas: Canvas?) {
        if (canvas == null) return

        // Base line across the whole track at the vertical centre.
        canvas.drawLine(startX, mHeight / 2f, endX, mHeight / 2f, defaultPaint)

        // Unselected marks sit at startX + i * marksInterval, shifted left by half a mark width so
        // each is centred on its point.
        for (i in 0 until marksCount) {
            marksDefaultBitmap?.let {
                canvas.drawBitmap(it, i * marksInterval - marksWidth.toFloat() / 2 + startX, marksY, bitmapPaint)
            }
        }

        // Pixel offset of the progress, e.g. viewWidth 380 at progress 50 gives 190, so the thumb
        // centre lands at 210 with startX 20.
        val pY = viewWidth / 100f * mProgress

        val pointX = pY + startX

        canvas.drawLine(startX, mHeight / 2f, pointX, mHeight / 2f, selectorPaint)

        // Selected marks up to the current progress
        var i = 0
        // Marks sit every 100 / (marksCount - 1) percent; with five marks and progress 60 the loop
        // draws marks at 0, 25 and 50 and stops at 75.
        while (100f / (marksCount - 1) * i <= mProgress) {
            marksSelectorBitmap?.let {
                canvas.drawBitmap(it, i * marksInterval - marksWidth.toFloat() / 2 + startX, marksY, bitmapPaint)
            }
            i++
        }

        thumbBitmap?.let {
            // The thumb is centred horizontally on the progress point.
            thumbX = pointX - thumbMarksWidth.toFloat() / 2
            canvas.drawBitmap(it, thumbX, thumbY, bitmapPaint)
        }

    }

    private fun updateIndicator() {
        // Shows the popup on the first move and repositions it afterwards.
        if (isShowing) {
            update()
        } else {
            show()
        }
    }

    private fun show() {
        mIndicatorPopW?.let {
            // Left edge is the thumb centre minus half the popup width, e.g. centre 210 and width
            // 80 give 170; the width is the one from the previous measure, since measure(0, 0)
            // runs after x is computed, and the negative y offset lifts the popup by the view
            // height plus its own height, less paddingTop.
            val x = (viewWidth / 100f * mProgress + startX) - it.contentView.measuredWidth / 2
            it.contentView.measure(0, 0)
            it.showAsDropDown(this, x.toInt(), -(measuredHeight + it.contentView.measuredHeight - paddingTop))
        }

        adjustArrow()
    }

    private fun update() {
        mIndicatorPopW?.let {
            val x = (viewWidth / 100f * mProgress + startX) - it.contentView.measuredWidth / 2
            it.contentView.measure(0, 0)
            // Same position as in show; -1 for width and height keeps the popup's current size.
            it.update(
                this,
                x.toInt(),
                -(measuredHeight + it.contentView.measuredHeight - paddingTop),
                -1,
                -1
            )
        }

        adjustArrow()
    }

    fun hide() {
        mIndicatorPopW?.dismiss()
    }

    private fun adjustArrow() {
        // Writes the progress as a percent label, e.g. 60 becomes 60%.
        mProgressTextView?.text = "$mProgress%"
    }

    private val isShowing: Boolean
        get() = if (mIndicatorPopW == null) {
            false
        } else mIndicatorPopW!!.isShowing

    private fun touchEnd() {
        if (System.currentTimeMillis() - actionDownTime < 200) {
            clickDestination()
        }
    }

    private fun clickDestination() {
        val part = 100f / (marksCount - 1)
        for (i in 0 until marksCount) {
            if (mProgress < part * i + part / 2) {
                mProgress = (part * i).toInt()
                break
            }
        }
        setProgress(mProgress)
    }

    /**
     * The source bitmap is recycled after scaling unless it is itself the result, so callers must
     * not touch it afterwards; a failed scale returns null and that layer is skipped in drawing.
     */
    private fun scaleBitmap(origin: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        if (origin == null) {
            return null
        }
        val height = origin.height
        val width = origin.width
        // Factors map the decoded size onto the requested one, e.g. a 64x64 source scaled to 32x48
        // gives 0.5 and 0.75.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        var newBM: Bitmap? = null
        try {
            // A failure here leaves newBM null; the origin is still recycled below.
            newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        } catch (e: Exception) {
        }
        if (newBM !== origin && !origin.isRecycled) {
            origin.recycle()
        }
        return newBM
    }

    fun setTouchListener(touchListener: (Int) -> Unit) {
        this.touchListener = touchListener
    }

    fun setIsLogin(setIsLogin: () -> Unit) {
        this.setIsLogin = setIsLogin
    }

    /**
     * The thumb, selected-mark and both colour arguments are resource ids, while
     * popBackgroundColor is a colour value; the unselected marks are chosen again by night mode
     * and rescaled to the attribute sizes.
     */
    fun changeColor(thumbResourceId: Int, marksSelectorResourceId: Int,
                    selectorColorId: Int, defaultColor: Int, popBackgroundColor: Int? = null) {

        thumbBitmap = scaleBitmap(BitmapFactory.decodeResource(context.resources, thumbResourceId), thumbMarksWidth, thumbMarksHeight)

        marksSelectorBitmap = scaleBitmap(BitmapFactory.decodeResource(context.resources, marksSelectorResourceId), marksWidth, marksHeight)

        selectorColor = context.resources.getColor(selectorColorId)
        GlobalValue.isNight()!!
        this.defaultColor = context.resources.getColor(defaultColor)

        selectorPaint.color = selectorColor
        defaultPaint.color = this.defaultColor

        marksDefaultResourceId =
                if (GlobalValue.isNight()!!) R.mipmap.seek_bar_default_marks_night
                else R.mipmap.seek_bar_default_marks

        marksDefaultBitmap = scaleBitmap(BitmapFactory.decodeResource(context.resources, marksDefaultResourceId), marksWidth, marksHeight)

        // The popup colours change only when a colour is given, and this path expects the popup
        // views to exist.
        if (popBackgroundColor != null) {
            this.popBackgroundColor = popBackgroundColor
            mArrowView?.setColor(this.popBackgroundColor)
            mTopContentView!!.background = getGradientDrawable()
        }

        invalidate()

    }

    fun setProgress(progress: Int) {
        // The comparison uses the raw value, so 130 while at 100 still passes, clamps to 100 and
        // redraws; values below 0 become 0.
        if (mProgress == progress) return
        mProgress = if (progress > 100) {
            100
        } else if (progress < 0) {
            0
        } else {
            progress
        }

        invalidate()
    }
}
