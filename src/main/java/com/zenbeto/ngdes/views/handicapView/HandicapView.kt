package com.zenbeto.ngdes.views.handicapView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.zenbeto.ngdes.R
import java.util.Vector

/**
 * 盘口: the order book, drawn by a delegate (HandicapViewSonBase) into a bitmap that onDraw shows.
 * By default HandicapPerpetualTradeView draws it: sells above, the close price and the index
 * price in a middle band, buys below, in theme colours. setKlineColor switches to
 * HandicapKLineView: buys on the left half, sells on the right, in the colours given.
 * Each frame a delegate queues is drawn once, on the main thread.
 */
class HandicapView : View, MyInterface {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 一条委托的背景位置
     */
    class CanvasItemWidthData {
        var widthStartX = 0f
        var widthEndX = 0f
        var widthStartY = 0f
        var widthEndY = 0f
        var isBuy = false
    }

    /**
     * 一条委托的左右文本
     */
    class CanvasPostTextData(val isBuy: Boolean, val leftText: String, val rightText: String)

    /**
     * 平和火价; closeColor is "red", "black" or anything else for green.
     */
    class CloseAndFirePrice(var close: String, var firePrice: String, val closeColor: String)

    class LineData(val startX: Float, val startY: Float, val endX: Float, val endY: Float)

    interface OnItemClickListener {
        fun onItemClickListener(isBuy: Boolean, info: CanvasPostTextData)
    }

    private val lineHeight = dp(1f)

    private val perpetual: HandicapPerpetualTradeView by lazy {
        HandicapPerpetualTradeView(PERPETUAL_ITEM_SIZE).apply {
            lineHeight = this@HandicapView.lineHeight
            linePaint.strokeWidth = lineHeight
            setLeftText(dp(8f), sp(11f), color(R.color.text_color_green), color(R.color.colorTextNegative))
            setRightText(dp(8f), sp(11f), 0)
            setCloseText(dp(8f), sp(15f))
            setFirePriceText(dp(8f), sp(11f), 0)
            // Theme colours, including those of the two right-hand texts.
            changeColor()
            setOnListener { post(drawFrame) }
            if (width > 0) setPerpetualSize(this)
        }
    }

    private var kLine: HandicapKLineView? = null
    private var kLineBackgroundColor = 0

    /**
     * The newest rows: sells first, then buys.
     */
    private var texts: Vector<ArrayList<CanvasPostTextData>>? = null
    private var middleHeight = 0
    private var frame: Bitmap? = null
    private var listener: OnItemClickListener? = null
    private var resume = false
    private val drawFrame = Runnable { drawNextFrame() }
    private val earthTurn = MyRunable(this)

    private val delegate: HandicapViewSonBase
        get() = kLine ?: perpetual

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0) return
        frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val kLine = kLine
        if (kLine != null) kLine.setSize(w, h) else setPerpetualSize(perpetual)
    }

    /**
     * Two rows' height is left for the middle band: 300 px over 6 + 6 rows gives rows of 21 px and
     * a band of 48 px.
     */
    private fun setPerpetualSize(view: HandicapPerpetualTradeView) {
        val itemHeight = height / (PERPETUAL_ITEM_SIZE * 2 + 2)
        middleHeight = height - itemHeight * PERPETUAL_ITEM_SIZE * 2
        view.setSize(width, height, itemHeight * PERPETUAL_ITEM_SIZE + middleHeight, itemHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        frame?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    private fun drawNextFrame() {
        // Before the first layout a 1 px bitmap takes the frame, so queued frames are still used up.
        val bitmap = frame ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).also { frame = it }
        val canvas = Canvas(bitmap)
        val kLine = kLine
        if (kLine != null) {
            canvas.drawColor(kLineBackgroundColor)
            kLine.canvas(canvas)
        } else {
            // Paints its own background, and only when it has a frame.
            perpetual.canvas(canvas)
        }
        invalidate()
    }

    /**
     * Taps on a row of the perpetual layout go to the listener.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = listener ?: return super.onTouchEvent(event)
        val texts = texts
        if (event.action == MotionEvent.ACTION_UP && kLine == null && texts != null) {
            perpetual.screenPosition(event.y, middleHeight, texts) { _, text ->
                listener.onItemClickListener(text.isBuy, text)
            }
        }
        return true
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * 是否是Resume状态. While resumed, the perpetual layout turns its earth icon and its bars take
     * their real widths.
     */
    fun setResume(resume: Boolean) {
        this.resume = resume
        removeCallbacks(earthTurn)
        if (kLine != null) return
        perpetual.resume = resume
        if (resume) {
            perpetual.isPause = false
            postDelayed(earthTurn, EARTH_INTERVAL)
        }
    }

    /**
     * 地球变幻, every EARTH_INTERVAL ms while resumed.
     */
    override fun doSomething() {
        if (!resume || kLine != null) return
        perpetual.updateEarth()
        postDelayed(earthTurn, EARTH_INTERVAL)
    }

    /**
     * 默认数据: the rows with short default bars.
     */
    fun setDefaultData(asks: List<HandicapInfo>, bids: List<HandicapInfo>) {
        if (kLine == null) perpetual.isPause = false
        delegate.setDefaultData(toTexts(asks, bids))
    }

    /**
     * Shows the given rows and, in the perpetual layout, "--" prices, and holds that frame until
     * setResume(true).
     */
    fun setPauseData(asks: List<HandicapInfo>, bids: List<HandicapInfo>) {
        delegate.setDefaultData(toTexts(asks, bids), true)
    }

    /**
     * Each row's bar is its HandicapInfo.width share of the side's width.
     */
    fun setHandicapData(bids: List<HandicapInfo>, asks: List<HandicapInfo>) {
        val texts = toTexts(asks, bids)
        asks.forEachIndexed { index, info -> delegate.updateItem(false, itemWidth(false, info), index, texts) }
        bids.forEachIndexed { index, info -> delegate.updateItem(true, itemWidth(true, info), index, texts) }
    }

    /**
     * The perpetual delegate takes the bar's length from the right edge; the K-line one takes the
     * x where the bar ends, left of the middle for buys and right of it for sells.
     */
    private fun itemWidth(isBuy: Boolean, info: HandicapInfo): Float {
        val share = info.width ?: 0f
        if (kLine == null) return width * share
        val half = width / 2f
        return if (isBuy) half - lineHeight / 2 - half * share else half + lineHeight / 2 + half * share
    }

    private fun toTexts(asks: List<HandicapInfo>, bids: List<HandicapInfo>): Vector<ArrayList<CanvasPostTextData>> {
        val list = ArrayList<CanvasPostTextData>()
        asks.mapTo(list) { CanvasPostTextData(false, it.left, it.right) }
        bids.mapTo(list) { CanvasPostTextData(true, it.left, it.right) }
        val texts = Vector<ArrayList<CanvasPostTextData>>()
        texts.add(list)
        this.texts = texts
        return texts
    }

    /**
     * 平和火价 in the middle band of the perpetual layout; shown once there are rows.
     */
    fun setCloseAndFirePrice(close: String, firePrice: String, closeColor: String) {
        texts?.let { perpetual.updateCloseOrFirePrice(CloseAndFirePrice(close, firePrice, closeColor), it) }
    }

    fun setDefaultCloseAndFirePrice(close: String, firePrice: String, closeColor: String) {
        setCloseAndFirePrice(close, firePrice, closeColor)
    }

    /**
     * Switches to the K-line layout and sets its colours.
     * @param isChangeItNow true redraws the last rows in the new colours now; otherwise they show
     * with the next data.
     */
    fun setKlineColor(
        isChangeItNow: Boolean,
        backgroundColor: Int,
        currencyTextColor: Int,
        lineColor: Int,
        buyBackgroundColor: Int,
        sellBackgroundColor: Int,
        buyTextPriceColor: Int,
        sellTextPriceColor: Int
    ) {
        val view = kLine ?: HandicapKLineView(KLINE_ITEM_SIZE).also {
            removeCallbacks(earthTurn)
            it.lineHeight = lineHeight
            it.linePaint.strokeWidth = lineHeight
            it.setTextSize(sp(10f))
            it.setTextMargin(dp(4f).toInt(), dp(4f).toInt())
            it.setOnListener { post(drawFrame) }
            if (width > 0) it.setSize(width, height)
            kLine = it
        }
        kLineBackgroundColor = backgroundColor
        view.mBbackgroundColor = backgroundColor
        view.setCurrencyTextColor(currencyTextColor)
        view.linePaint.color = lineColor
        view.setItemBuyBackgroundColor(buyBackgroundColor)
        view.setItemSellBackgroundColor(sellBackgroundColor)
        view.setBuyAndSellTextColor(buyTextPriceColor, sellTextPriceColor)
        if (isChangeItNow) view.changeColor()
    }

    private fun color(id: Int) = ContextCompat.getColor(context, id)

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    companion object {
        /** Rows per side: EntrustInfo gives 6 on the trade page and 10 on the K-line page. */
        private const val PERPETUAL_ITEM_SIZE = 6
        private const val KLINE_ITEM_SIZE = 10
        private const val EARTH_INTERVAL = 100L
    }
}
