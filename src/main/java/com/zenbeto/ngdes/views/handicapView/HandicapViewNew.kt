/*
 * Builds a vertical stack of equal-height rows, each a horizontal ProgressBar overlaid with a left
 * and a right label and followed by a line view. The attribute constructors copy the HandicapView
 * XML attributes into fields and paints, and the first onMeasure that passes the width check
 * stores the measured size in mWidth and mHeight and creates itemLength rows from those fields.
 * setMData walks the rows in list order, writing each entry's width into the bar and its left and
 * right texts into the labels, and a row click hands the entry at that row's index to listener.
 * Rows are addressed by child index, so the child order built in getTopLayout and the indexes read
 * in setMData must match.
 */
package com.zenbeto.ngdes.views.handicapView

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.get
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R

class HandicapViewNew : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
        initAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
        initAttrs(attrs)
    }

    /**
     * Number of rows initLayout creates; with the default 0 no rows are built.
     */
    private var itemLength = 0

    /**
     * Entries are matched to rows by position, and the click handler reads it by row index.
     */
    var list: List<HandicapInfo>? = null

    /**
     * 右文本字体颜色
     */
    private var rightTextColor = 0
        set(color) {
            field = color
            rightTextPaint.color = color
        }

    /**
     * 右文本左边间距
     */
    private var rightTextMarginLeft = 0f

    /**
     * 右文本右边间距
     */
    private var rightTextMarginRight = 0f

    /**
     * 左文本字体大小
     */
    private var leftTextSize = 0f

    /**
     * 左文本字体颜色
     */
    private var leftTextColor = 0
        set(color) {
            field = color
            leftTextPaint.color = color
        }

    /**
     * 左文本左边间距
     */
    private var leftTextMarginLeft = 0f

    /**
     * 左文本右边间距
     */
    private var leftTextMarginRight = 0f

    /**
     * 右文本字体大小
     */
    private var rightTextSize = 0f

    var listener: OnItemClickListener? = null


    private var backgroundColorDirection = 0

    private val leftTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rightTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 卖出条目背景画笔
     */
    private val itemSellBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 买入条目背景画笔
     */
    private val itemBuyBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 画笔
     */
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 是否买方
     */
    private var isBuy = false

    /**
     * Android 7.0 (API 24) 以上才有Progress的动画
     */
    val isHaveAnimation by lazy { android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N }

    /**
     * 宽度
     */
    private var mWidth = 0

    /**
     * 高度
     */
    private var mHeight = 0


    private fun init(context: Context) {
        this.orientation = VERTICAL

    }

    private fun initAttrs(attrs: AttributeSet?) {
        // Every attribute defaults to 0 when absent, so an unset colour is transparent and an
        // unset text size or margin is 0; values pass through the private setters before the
        // TypedArray is recycled.
        context.obtainStyledAttributes(attrs, R.styleable.HandicapView).apply {
            setItemLength(getInt(R.styleable.HandicapView_hvItemLength, 0))
            setTextSize(getDimension(R.styleable.HandicapView_hvTextSize, 0f))
            leftTextColor = getColor(R.styleable.HandicapView_hvLeftTextColor, 0)
            rightTextColor = getColor(R.styleable.HandicapView_hvRightTextColor, 0)
            setLeftTextMarginLeft(getDimension(R.styleable.HandicapView_hvLeftTextMarginLeft, 0f))
            setLeftTextMarginRight(getDimension(R.styleable.HandicapView_hvLeftTextMarginRight, 0f))
            setRightTextMarginLeft(getDimension(R.styleable.HandicapView_hvRightTextMarginLeft, 0f))
            setRightTextMarginRight(getDimension(R.styleable.HandicapView_hvRightTextMarginRight, 0f))
            setItemSellBackgroundColor(getColor(R.styleable.HandicapView_hvItemSellBackgroundColor, 0))
            setItemBuyBackgroundColor(getColor(R.styleable.HandicapView_hvItemBuyBackgroundColor, 0))
            setBackgroundColorDirection(getInt(R.styleable.HandicapView_hvBackgroundColorDirection, 0))
            setIsBuy(getInt(R.styleable.HandicapView_hvIsBuy, 0))
        }.recycle()

        // Stroke width scales 4 units of a 750-wide design to point.x.
        linePaint.strokeWidth = GlobalValue.point.x / 750 * 4.0f
        linePaint.color = Color.parseColor("#ffffff")

        // An empty listener still makes the container clickable, so taps that miss a row are
        // consumed here.
        this.setOnClickListener {}
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        try {
            val width:Int = View.MeasureSpec.getSize(widthMeasureSpec)
            val height:Int = View.MeasureSpec.getSize(heightMeasureSpec)
            // Rows are built when the width is positive, below two-thirds of point.x and no
            // children exist yet, e.g. point.x 1080 gives a limit of 720, so a 600 px width builds
            // rows and an 800 px width builds none; once rows exist later measures skip this, and
            // any exception is swallowed.
            if(width >0){
                if(width < GlobalValue.point.x.toDouble() / 3 * 2){
                    if (this.childCount == 0){
                        // Stored before initLayout because every row, bar and label is sized from
                        // these values.
                        mWidth = width
                        mHeight = height

                        initLayout()
                    }

                }

            }

        }catch (e:Exception){

        }
    }

    private fun initLayout() {
        if(mWidth > 0){
            // Row height is the stored height split evenly and truncated, e.g. 500 / 3 = 166.66
            // gives 166 px; dividing as Double means itemLength 0 does not throw, and the loop
            // then runs zero times.
            val itemHeight = (mHeight.toDouble() / itemLength).toInt()
            for (index in 0 until itemLength){
                val topLayout = getItemLayout(itemHeight)
                topLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
                topLayout.orientation = VERTICAL
                // The clicked row is found by identity among the children and its index picks the
                // list entry; a null list sends nothing, and an index past the list's end throws
                // into the empty catch.
                topLayout.setOnClickListener {
                    try {
                        for (i in 0 until this.childCount){
                            if(this.getChildAt(i) == it) {
                                list?.let {
                                    listener?.OnItemClickListener(it[i])
                                }

                            }
                        }
                    }catch (e:Exception){

                    }
                }

                this.addView(topLayout)

            }

        }

    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    interface OnItemClickListener{
        fun OnItemClickListener(info: HandicapInfo)
    }

    private fun setMData(list:List<HandicapInfo>){
        try {
            this.list = list

            // index walks the rows alongside the list; a list longer than the row count makes
            // getChildAt return null and the cast throw, leaving the earlier rows already updated.
            var index = 0
            list.forEach {
                val topLayout = this.getChildAt(index++) as ViewGroup
                // Indexes 0 to 2 follow the order set in getTopLayout: bar, left label, right
                // label.
                val rl = topLayout[0] as ViewGroup
                val progressBar =rl[0] as ProgressBar
                val leftTv =rl[1] as TextView
                val rightTv =rl[2] as TextView
                // Scaled by 100 and truncated against the bar's default max of 100, e.g. 0.375
                // gives 37.
                val width = (it.width * 100).toInt()
                // setProgress with animation exists only from API 24; older devices set progress
                // directly.
                if (isHaveAnimation && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                    progressBar.setProgress(width, true)
                else
                    progressBar.progress = width

                leftTv.text = it.left
                rightTv.text = it.right

            }
        }catch (e:Exception){

        }


    }

    /**
     * Each row is a vertical LinearLayout mWidth wide holding the top RelativeLayout and then the
     * line view.
     */
    private fun getItemLayout(topLayoutHeight :Int): LinearLayout{
        val topLayout = LinearLayout(context)
        topLayout.layoutParams = LinearLayout.LayoutParams(mWidth, topLayoutHeight)
        topLayout.orientation = VERTICAL
        topLayout.addView(getTopLayout(topLayoutHeight))
        topLayout.addView(getLine())
        return topLayout
    }

    /**
     * Later children draw over the bar, so both labels sit on top of the progress fill.
     */
    private fun getTopLayout(topLayoutHeight :Int): RelativeLayout{
        val relativeLayout = RelativeLayout(context)
        relativeLayout.layoutParams = LinearLayout.LayoutParams(mWidth, topLayoutHeight)
        relativeLayout.addView(getProgressBar((topLayoutHeight)))
        relativeLayout.addView(getLeftText(topLayoutHeight))
        relativeLayout.addView(getRightText())
        return relativeLayout
    }

    private fun getLeftText(topLayoutHeight :Int): TextView{
        val leftText = TextView(context)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, topLayoutHeight)
        // Float margins are truncated to whole pixels; the label is as tall as the row, so
        // CENTER_VERTICAL centres its text in it.
        layoutParams.setMargins(leftTextMarginLeft.toInt(), 0, leftTextMarginRight.toInt(),0)

        leftText.typeface = ResourcesCompat.getFont(leftText.context,R.font.din_medium)

        leftText.gravity = Gravity.CENTER_VERTICAL
        // COMPLEX_UNIT_MM makes leftTextSize count as millimetres.
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_MM,leftTextSize)
        leftText.setTextColor(leftTextColor)
        leftText.layoutParams = layoutParams
        return leftText
    }

    private fun getRightText(): TextView{
        val rightText = TextView(context)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        layoutParams.setMargins(rightTextMarginLeft.toInt(), 0, rightTextMarginRight.toInt(),0)

        rightText.typeface = ResourcesCompat.getFont(rightText.context,R.font.din_medium)

        rightText.gravity = Gravity.CENTER_VERTICAL

        rightText.setTextSize(TypedValue.COMPLEX_UNIT_MM,rightTextSize)
        rightText.setTextColor(rightTextColor)
        // Pinned to the parent's right edge, with rightTextMarginRight as the gap to that edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        rightText.layoutParams = layoutParams
        return rightText
    }

    private fun getProgressBar(topLayoutHeight :Int): ProgressBar{
        // The horizontal style attribute gives a determinate bar whose progress setMData can set.
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        return progressBar
    }

    private fun getLine(): View{
        val view = View(context)
        view.setBackgroundResource(R.color.colorWhite)
        return view
    }

    private fun Dp2Px(dp: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (dp * scale + 0.5f).toInt()
    }



    fun setData(list: List<HandicapInfo>) {

    }




    /**
     * 设置卖出条目背景颜色
     * @param color
     */
    private fun setItemSellBackgroundColor(@ColorInt color: Int) {
        itemSellBackgroundPaint.strokeWidth = 1f
        itemSellBackgroundPaint.color = color
    }
    /**
     * 设置买入条目背景颜色
     * @param color
     */
    private fun setItemBuyBackgroundColor(@ColorInt color: Int) {
        itemBuyBackgroundPaint.color = color
    }

    /**
     * 设置文本字体大小
     * @param textSize
     */
    private fun setTextSize(textSize: Float) {

        // One size serves both labels and both text paints.
        leftTextSize = textSize
        rightTextSize = textSize
        leftTextPaint.textSize = textSize
        rightTextPaint.textSize = textSize
    }

    /**
     * 设置左文本右边间距
     * @param margin
     */
    private fun setLeftTextMarginRight(margin: Float) {
        leftTextMarginRight = margin
    }

    /**
     * 设置左文本左边间距
     * @param margin
     */
    private fun setLeftTextMarginLeft(margin: Float) {
        leftTextMarginLeft = margin
    }

    /**
     * 设置右文本右边间距
     * @param margin
     */
    private fun setRightTextMarginRight(margin: Float) {
        rightTextMarginRight = margin
    }

    /**
     * 设置右文本左边间距
     * @param margin
     */
    private fun setRightTextMarginLeft(margin: Float) {
        rightTextMarginLeft = margin
    }

    /**
     * 设置背景颜色方向
     * @param direction
     */
    private fun setBackgroundColorDirection(direction: Int) {
        backgroundColorDirection = direction
    }

    /**
     * 设置是否买方
     * @param state
     */
    private fun setIsBuy(@IntRange(from = 0, to = 1) state: Int) {
        // Only 1 means buyer; 0 and any other value give false.
        isBuy = state == 1
    }

    /**
     * 设置条目数量
     * @param itemLength
     */
    private fun setItemLength(itemLength: Int) {
        // Must be set before the first qualifying onMeasure, because initLayout reads it once to
        // create the rows.
        this.itemLength = itemLength
    }
}
