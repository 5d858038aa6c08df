/*
 * Draws a list of HandicapInfo rows stacked top to bottom, each taking an equal fractional share
 * of the view height. Each row gets a colored bar whose width is a fraction of the view width,
 * left-aligned text, right-aligned text and a separator line along its bottom edge. The two- and
 * three-argument constructors read styled attributes into the paints and margins; the one-argument
 * constructor skips this. setMData copies the rows in, measures the text height and redraws. A
 * press released within 500 ms is mapped from its y position to a row and passed to the item
 * listener; a tap that arrives before any data is stored and replayed by the next setMData.
 */
package com.zenbeto.ngdes.views.handicapView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R

class HandicapViewOld : View {
    /**
     * Owned copy of the rows: setMData clears and refills it, and getMData hands out this same
     * instance.
     */
    private val list = ArrayList<HandicapInfo>()
    private val leftTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rightTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * item背景色
     */
    private val itemSellBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val itemBuyBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * item背景色位置，0,1，分别向左（默认）和向右
     */
    private var backgroundColorDirection: Int = 0
    /**
     * 左边文字靠右侧的外边距
     */
    private var leftTextMarginRight: Float =0.toFloat()
    /**
     * 左边文字靠左侧的外边距
     */
    private var leftTextMarginLeft: Float =0.toFloat()
    /**
     * 右边文字靠右侧的外边距
     */
    private var rightTextMarginRight: Float =0.toFloat()
    /**
     * 右边文字靠左侧的外边距
     */
    private var rightTextMarginLeft: Float =0.toFloat()
    /**
     * 画出来的文字的高度
     */
    private var drawTextHeight: Int =0
    /**
     * Cached by onSizeChanged and zero until the first layout; drawing and hit-testing both read
     * these.
     */
    private var mWidth: Int =0
    private var mHeight: Int =0
    /**
     * 数据完成，调用listener
     */
    private var isCallListener: Boolean = false
    /**
     * Release y kept for the replay in setMData.
     */
    private var upY: Float =0.toFloat()
    private var listener: OnItemClickListener? = null
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP against the 500 ms tap limit.
     */
    private var downTime: Long=0

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(attrs)
    }

    /**
     * Without initAttrs, the paints keep their Paint defaults, the margins stay 0, and no click
     * listener is set.
     */
    constructor(context: Context) : super(context) {}


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
        mHeight = h
    }

    /**
     * Attributes missing from the XML fall back to 0, which gives text size 0, fully transparent
     * colors and direction 0. The TypedArray is recycled right after reading and must not be used
     * afterwards.
     */
    private fun initAttrs(attrs: AttributeSet?) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.HandicapView
        ).apply {
            setTextSize(getDimension(R.styleable.HandicapView_hvTextSize, 0f))
            setLeftTextColor(getColor(R.styleable.HandicapView_hvLeftTextColor, 0))
            setRightTextColor(getColor(R.styleable.HandicapView_hvRightTextColor, 0))
            setLeftTextMarginLeft(getDimension(R.styleable.HandicapView_hvLeftTextMarginLeft, 0f))
            setLeftTextMarginRight(getDimension(R.styleable.HandicapView_hvLeftTextMarginRight, 0f))
            setRightTextMarginLeft(getDimension(R.styleable.HandicapView_hvRightTextMarginLeft, 0f))
            setRightTextMarginRight(getDimension(R.styleable.HandicapView_hvRightTextMarginRight, 0f))
            setItemSellBackgroundColor(getColor(R.styleable.HandicapView_hvItemSellBackgroundColor, 0))
            setItemBuyBackgroundColor(getColor(R.styleable.HandicapView_hvItemBuyBackgroundColor, 0))
            setBackgroundColorDirection(getInt(R.styleable.HandicapView_hvBackgroundColorDirection, 0))
        }.recycle()
        // An empty click listener makes the view clickable, so it takes the whole touch stream and
        // dispatchTouchEvent also receives ACTION_UP.
        setOnClickListener { }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    internal fun Dp2Px( dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

     /**
      * Only the press duration decides what counts as a tap, so a finger that moves still counts.
      * The event is always passed on to super.
      */
     override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downTime = System.currentTimeMillis()
            MotionEvent.ACTION_MOVE -> {
            }
            MotionEvent.ACTION_UP -> if (System.currentTimeMillis() - downTime < 500) {
                if (!isCallListener) {
                    screenPosition(event.y)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }


    /**
     * Maps the release y to a row. With an empty list, y is stored and the tap is replayed by the
     * next setMData. Rows use fractional height: height 300 with 4 rows gives 75, so y=160 is row 2.
     * An index out of range is caught and only printed.
     */
    private fun screenPosition(upY: Float) {
        // Without a listener, nothing is stored, so a tap made before data arrives is not
        // replayed.
        if (this.listener != null) {
            try {
                if (list.size == 0) {
                    this.upY = upY
                    isCallListener = true
                    return
                }
                listener!!.OnItemClickListener(list[(upY * list.size / this.mHeight).toInt()])
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Rows are drawn in list order; if any row throws, the rows after it are skipped without
     * notice.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            for (i in list.indices) {
                getPlace(canvas, list[i], i)
            }
        } catch (e: Exception) {

        }

    }

    /**
     * With direction 1, the bar runs from the left edge to width × info.width; otherwise it ends
     * at the right edge. For example, width 400 and info.width 0.3 give 0..120 and 280..400. If
     * the width cannot be computed, the fallback is a full-width bar with direction 1 and an empty
     * bar otherwise.
     */
    private fun getPlace(canvas: Canvas, info: HandicapInfo, position: Int) {

        val startX: Float
        val stopX: Float
        val startY: Float
        val stopY: Float
        val textTop: Float
        if (backgroundColorDirection == 1) {
            startX = 0f
            stopX = try {
                info.left
                mWidth * info.width
            } catch (e: Exception) {
                mWidth.toFloat()
            }

        } else {
            startX = try {
                mWidth - mWidth * info.width
            } catch (e: Exception) {
                mWidth.toFloat()
            }

            stopX = mWidth.toFloat()
        }
        // Multiplying before dividing lets the rows tile the height exactly: height 300 with 4
        // rows puts row 1 at 75..150.
        startY = (position * mHeight).toFloat() / list.size.toFloat()
        stopY = ((position + 1) * mHeight).toFloat() / list.size.toFloat()

        // Baseline sits half the text height below the row's center: row 75..150 with text height
        // 20 gives 150 − (37.5 − 10) = 122.5.
        textTop = stopY - ((stopY - startY) / 2 - drawTextHeight.toFloat() / 2)
        canvas.drawRect(startX, startY, stopX, stopY, itemSellBackgroundPaint)
        canvas.drawText(info.left, leftTextMarginLeft, textTop, leftTextPaint)
        // Right-aligned: the measured text width and the right margin are subtracted from the view
        // width.
        canvas.drawText(
            info.right, 0 + mWidth - rightTextPaint.measureText(info.right) - rightTextMarginRight,
            textTop, rightTextPaint
        )
        canvas.drawLine(0f, stopY, mWidth.toFloat(), stopY, linePaint)
    }

    /**
     * The text height is measured here from the left paint, so it matches the text size set during
     * construction. The pending tap is replayed against the new rows before the redraw.
     */
    fun setMData(list: List<HandicapInfo>) {
        this.drawTextHeight = measureHeight(leftTextPaint)
        this.list.clear()
        this.list.addAll(list)

        if (isCallListener) {
            screenPosition(upY)
            isCallListener = false
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the internal list itself, so changes to it show on the next draw and are discarded
     * by the next setMData.
     */
    fun getMData(): List<HandicapInfo> {
        return list
    }

    private fun notifyDataSetChanged() {
        invalidate()
    }

    interface OnItemClickListener {
        fun OnItemClickListener(info: HandicapInfo)
    }

    /**
     * Because inv() gives −x − 1, the expression reduces to −ascent − 1 − (bottom − descent). For
     * example, ascent −28, descent 7 and bottom 8 give 27 − 1 = 26.
     */
    fun measureHeight(textPaint: Paint): Int {
        val fm = textPaint.fontMetricsInt
        return fm.top.inv() - (fm.top.inv() - fm.ascent.inv()) - (fm.bottom - fm.descent)

    }

    //---------------------------------------> get set <--------------------------------------------------
    private fun setBackgroundColorDirection(backgroundColorDirection: Int) {
        this.backgroundColorDirection = backgroundColorDirection
    }

    private fun setLeftTextMarginRight(leftTextMarginRight: Float) {
        this.leftTextMarginRight = leftTextMarginRight
    }

    private fun setLeftTextMarginLeft(leftTextMarginLeft: Float) {
        this.leftTextMarginLeft = leftTextMarginLeft
    }

    private fun setRightTextMarginRight(rightTextMarginRight: Float) {
        this.rightTextMarginRight = rightTextMarginRight
    }

    private fun setRightTextMarginLeft(rightTextMarginLeft: Float) {
        this.rightTextMarginLeft = rightTextMarginLeft
    }

    private fun setTextSize(textSize: Float) {
        leftTextPaint.textSize = textSize
        rightTextPaint.textSize = textSize
        // Separator width scales with GlobalValue.point.x, so a value of 1500 gives 8. The
        // separator color is set only here, so it is configured only when attributes are read.
        linePaint.strokeWidth = (GlobalValue.point.x / 750 * 4).toFloat()
        linePaint.color = Color.parseColor("#ffffff")
    }

     /**
      * Rounds to a whole dp returned as a Float: 28 px at density 2.75 is 10.18 + 0.5, which
      * truncates to 10.
      */
     fun Px2Dp(pxValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        return ((pxValue / scale + 0.5f).toInt()).toFloat()
    }

    private fun setLeftTextColor(leftTextColor: Int) {
        leftTextPaint.color = leftTextColor
    }

    private fun setRightTextColor(rightTextColor: Int) {
        rightTextPaint.color = rightTextColor
    }

    private fun setItemSellBackgroundColor(itemSellBackgroundColor: Int) {

        itemSellBackgroundPaint.strokeWidth = 1f
        itemSellBackgroundPaint.color = itemSellBackgroundColor
    }

    private fun setItemBuyBackgroundColor(itemBuyBackgroundColor: Int) {
        itemBuyBackgroundPaint.color = itemBuyBackgroundColor
    }

    /**
     * Resolves a color resource id. The two-argument getColor calls inside initAttrs go to the
     * TypedArray instead.
     */
    private fun getColor(id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    /**
     * Holds a single listener; a new one replaces the old one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
