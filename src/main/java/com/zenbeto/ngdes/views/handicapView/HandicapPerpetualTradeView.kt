/*
 * Builds and draws a panel of buy and sell rows, plus a close value and a fire price, onto a
 * Canvas as a queue of precomputed frames. Row geometry arrives one slot at a time through
 * updateItem or setDefaultData into cpdsMap. Once all 2 * itemSize slots are filled,
 * checkIsUpdateItem copies them into cpds and retainSpwds. calculationInfo then combines them with
 * the newest text group and cafp into one HandicapPerpetualTradeViewData, which it appends to
 * entrustDataList. updateEarth and updateCloseOrFirePrice reuse retainSpwds to queue more frames,
 * and canvas draws the oldest frame and removes it unless isPause is set. Queue updates and
 * drawing run inside mSynchronized; setSize, the text setters and changeColor do not.
 */
package com.zenbeto.ngdes.views.handicapView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.views.handicapView.HandicapView.CanvasItemWidthData
import com.zenbeto.ngdes.views.handicapView.HandicapView.CanvasPostTextData
import com.zenbeto.ngdes.views.handicapView.HandicapView.CloseAndFirePrice
import com.zenbeto.ngdes.views.handicapView.HandicapView.LineData
import java.util.Vector
import timber.log.Timber

/**
 * itemSize is the number of rows on each side, so a complete layout has 2 * itemSize row slots;
 * init writes it into the inherited itemSize field.
 */
class HandicapPerpetualTradeView(itemSize: Int) : HandicapViewSonBase() {

    /**
     * 每笔委托数据的实体
     */
    class HandicapPerpetualTradeViewData(
        backgroundColor: Int,//背景颜色
        lines: ArrayList<LineData>,//线的集合(不要===分割线)
        itemDatas: ArrayList<HandicapPerpetualTradeViewItemData>,//Item数据集合
        closeTextStr: String,//平数据字体
        closeTextX: Float,
        closeTextY: Float,
        closeTextPaint: Paint,
        firePriceTextStr: String,//火价数据字体
        firePriceTextX: Float,
        firePriceTextY: Float,
        firePriceTextPaint: Paint,
        firePriceBmp: Bitmap? = null,//火价图标信息
        firePriceBmpLeft: Float,
        firePriceBmpTop: Float,
        firePriceBmpPaint: Paint,
        closeBmp: Bitmap? = null,//平图标信息
        closeBmpLeft: Float? = null,
        closeBmpTop: Float? = null,
        closeBmpPaint: Paint? = null
    ) {
        /**
         * One queued frame holds every string, coordinate, paint and bitmap that canvas needs,
         * already positioned, so drawing does no measuring. closeBmp and its position are nullable
         * in the type, but calculationInfo always passes a position and a paint.
         */
        val backgroundColor = backgroundColor//背景颜色
        val lines = lines//线的集合(不要===分割线)
        val itemDatas = itemDatas//Item数据集合

        val closeTextStr = closeTextStr//平数据字体
        val closeTextX = closeTextX
        val closeTextY = closeTextY
        val closeTextPaint = closeTextPaint

        val firePriceTextStr = firePriceTextStr//火价数据字体
        val firePriceTextX = firePriceTextX
        val firePriceTextY = firePriceTextY
        val firePriceTextPaint = firePriceTextPaint

        val firePriceBmp = firePriceBmp//火价图标信息
        val firePriceBmpLeft = firePriceBmpLeft
        val firePriceBmpTop = firePriceBmpTop
        val firePriceBmpPaint = firePriceBmpPaint

        val closeBmp = closeBmp//平图标信息
        val closeBmpLeft = closeBmpLeft
        val closeBmpTop = closeBmpTop
        val closeBmpPaint = closeBmpPaint
    }

    /**
     * 每笔的左右两个item信息
     */
    class HandicapPerpetualTradeViewItemData(
        itemBackgroundStartX: Float,
        itemBackgroundStartY: Float,
        itemBackgroundEndX: Float,
        itemBackgroundEndY: Float,
        itemBackgroundPaint: Paint,
        leftTextStr: String,
        leftTextX: Float,
        leftTextY: Float,
        leftTextPaint: Paint,
        rightTextStr: String,
        rightTextX: Float,
        rightTextY: Float,
        rightTextPaint: Paint
    ) {
        /**
         * One row: a background rectangle plus a left and a right text. In calculationInfo the
         * start X is the view's right edge, and both texts share one baseline Y.
         */
        val itemBackgroundStartX = itemBackgroundStartX
        val itemBackgroundStartY = itemBackgroundStartY
        val itemBackgroundEndX = itemBackgroundEndX
        val itemBackgroundEndY = itemBackgroundEndY
        val itemBackgroundPaint = itemBackgroundPaint

        val leftTextStr = leftTextStr
        val leftTextX = leftTextX
        val leftTextY = leftTextY
        val leftTextPaint = leftTextPaint

        val rightTextStr = rightTextStr
        val rightTextX = rightTextX
        val rightTextY = rightTextY
        val rightTextPaint = rightTextPaint
    }

    //获取左边第一个item和右边第一个item的位置、背景颜色和宽度信息，按买卖顺序获取
    private val cpds = Vector<CanvasItemWidthData>()

    //用于存放 左边第一个item和右边第一个item的位置、背景颜色和宽度信息临时变量
    private val cpdsMap = HashMap<Int, CanvasItemWidthData>()

    //用于存放数据回调的数据集合
    private val retainSpwds = Vector<CanvasItemWidthData>()

    //平和火价数据实体
    private var cafp = CloseAndFirePrice("--", "--", "black")

    //画笔相关(中间||末尾)
    private val rightTextPaint by lazy {//字体
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private var rightTextViewHeight = 0 //文字高度
    private var marginRight = 0f//文字外边局

    private val closeTextPaint by lazy {//字体
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private var closeTextViewHeight = 0 //文字高度
    private var closeMarginLeft = 0f//文字外边局

    private val firePriceTextPaint by lazy {//字体
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private var firePriceTextViewHeight = 0 //文字高度
    private var firePriceMarginRight = 0f//文字外边局

    //画笔相关(开头|文字)
    private val leftTextBuyPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val leftTextSellPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private var textBuyColor = 0
    private var textSellColor = 0
    private var leftTextViewHeight = 0 //文字高度
    private var marginLeft = 0f//文字外边局

    private val bitmapPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * Size of the arrow bitmaps and of the first earth bitmap: 24 times point.x / sizeInDp,
     * truncated to Int. Bitmaps loaded by changeColor use earthsBitmapWidth, 21 of the same units,
     * instead.
     */
    private val bitmapWidth = ((GlobalValue.point.x / GlobalValue.sizeInDp) * 24).toInt()
    private val earthsBitmapWidth =
        ((GlobalValue.point.x / GlobalValue.sizeInDp) * 21).toInt()

    //各种指数资源id集合
    private var earthBmps: ArrayList<Bitmap> = ArrayList<Bitmap>()
    /**
     * Day-theme resources that changeColor decodes, in this order, into earthBmps; updateEarth
     * then steps through them, one per call. There are 28 entries, as in earths_night.
     */
    private val earths = intArrayOf(
        R.mipmap.earth1, R.mipmap.earth3,
        R.mipmap.earth5, R.mipmap.earth7, R.mipmap.earth9, R.mipmap.earth11, R.mipmap.earth13,
        R.mipmap.earth15, R.mipmap.earth17, R.mipmap.earth19, R.mipmap.earth21,
        R.mipmap.earth23, R.mipmap.earth25, R.mipmap.earth27, R.mipmap.earth29, R.mipmap.earth31,
        R.mipmap.earth33, R.mipmap.earth35, R.mipmap.earth37, R.mipmap.earth39,
        R.mipmap.earth41, R.mipmap.earth43, R.mipmap.earth45, R.mipmap.earth47,
        R.mipmap.earth49, R.mipmap.earth51, R.mipmap.earth53, R.mipmap.earth55
    )

    /**
     * Night-theme list with the same 28 entries, so a theme switch keeps earthPosition inside the
     * list. If a bitmap fails to decode and is skipped, the list is shorter, the next updateEarth
     * read can throw, and its catch resets the index.
     */
    private val earths_night = intArrayOf(
        R.mipmap.earth1_black_night, R.mipmap.earth3_black_night,
        R.mipmap.earth5_black_night, R.mipmap.earth7_black_night, R.mipmap.earth9_black_night,
        R.mipmap.earth11_black_night, R.mipmap.earth13_black_night,
        R.mipmap.earth15_black_night, R.mipmap.earth17_black_night, R.mipmap.earth19_black_night,
        R.mipmap.earth21_black_night,
        R.mipmap.earth23_black_night, R.mipmap.earth25_black_night,
        R.mipmap.earth27_black_night,
        R.mipmap.earth29_black_night, R.mipmap.earth31_black_night, R.mipmap.earth33_black_night,
        R.mipmap.earth35_black_night,
        R.mipmap.earth37_black_night, R.mipmap.earth39_black_night,
        R.mipmap.earth41_black_night,
        R.mipmap.earth43_black_night, R.mipmap.earth45_black_night,
        R.mipmap.earth47_black_night,
        R.mipmap.earth49_black_night, R.mipmap.earth51_black_night, R.mipmap.earth53_black_night,
        R.mipmap.earth55_black_night
    )

    /**
     * Index in earthBmps of the bitmap that updateEarth will show next.
     */
    private var earthPosition = 0
    /**
     * Color for the close text when cafp.closeColor is "black"; it stays 0 until changeColor sets
     * it.
     */
    private var colorBlack = 0

    /**
     * Application context from NgdesApplication, used for every resource, color and font lookup
     * here, so the class takes no Context argument.
     */
    val context = NgdesApplication.instance.applicationContext

    //平
    private var closeTopBmp: Bitmap? =
        BitmapFactory.decodeResource(context.resources, R.mipmap.ic_arrow_top).scaleBitmap(
            bitmapWidth, bitmapWidth
        )
    /**
     * Both arrow bitmaps are decoded once, at construction, and scaled to a bitmapWidth square;
     * calculationInfo picks between them.
     */
    private var closeBottomBmp: Bitmap? =
        BitmapFactory.decodeResource(context.resources, R.mipmap.ic_arrow_bottom).scaleBitmap(
            bitmapWidth, bitmapWidth
        )
    /**
     * Bitmap drawn to the left of the fire price text. It starts as earth1 at bitmapWidth and is
     * replaced by updateEarth; each frame stores the reference that was current when it was built.
     */
    private var earthBmp: Bitmap? =
        BitmapFactory.decodeResource(context.resources, R.mipmap.earth1).scaleBitmap(
            bitmapWidth, bitmapWidth
        )

    /**
     * Offset added to the Y of rows whose isBuy is true, which places them below the other side's
     * rows.
     */
    private var sellStartY = 0 //纵向的开始绘制的Y坐标

    /**
     * Background width for default rows. In calculationInfo it is also the row end X while resume
     * is false or when the left text is "--". setSize sets it.
     */
    private var defaultItemWidth = 0f//默认宽度，只是字体不为额，需要显示默认宽度

    //所有数据  倒数第一个集合是最新的数据
    private var entrustDataList = Vector<HandicapPerpetualTradeViewData>(7)//需要绘制的所有数据

    //可供外部使用的变量
    /**
     * 是否是Resume状态,默认是false
     */
    var resume = false
    /**
     * When true, canvas keeps drawing the same oldest frame instead of removing it.
     * calculationInfo sets it to true on a paused call; nothing in this class sets it back to
     * false.
     */
    var isPause = false

    init {
        this.itemSize = itemSize
    }

    /**
     * @param mWidth Int
     * @param mHeight Int
     * @param sellStartY Int
     * @param itemHeight Int
     */
    fun setSize(mWidth: Int, mHeight: Int, sellStartY: Int, itemHeight: Int) {
        // Call this before the first update. getItemInfo and calculationInfo read mWidth, mHeight,
        // sellStartY and itemHeight when they build geometry, so frames already queued keep their
        // old coordinates.
        this.mWidth = mWidth
        this.mHeight = mHeight
        this.sellStartY = sellStartY
        this.itemHeight = itemHeight
        // Example: mWidth 1000 and defaultEndX 0.75 give a default width of 250.
        defaultItemWidth = mWidth - this.mWidth * defaultEndX
        texts?.let {
            //更新默认数据
            if (it.size > 0 && isDefaultData) {
                // Rebuilds the default rows so they use the new size and defaultItemWidth; real
                // data from updateItem waits for its next update.
                setDefaultData(it)
            }
        }
    }

    /**
     * 单机的位置
     * @param upY Float
     * @param middleHeight Int
     * @param texts Vector<ArrayList<CanvasPostTextData>>
     * @param foo Function2<Int, CanvasPostTextData, Unit>
     */
    fun screenPosition(
        upY: Float,
        middleHeight: Int,
        texts: Vector<ArrayList<CanvasPostTextData>>,
        foo: (position: Int, text: CanvasPostTextData) -> Unit
    ) {
        try {
            //如果texts的大小为0怎么异常退出
            if (texts.size == 0) return
            //如果item的大小为0怎么异常退出
            if (texts[texts.size - 1].size == 0) return
            //取最新的一组数据
            val va = texts[texts.size - 1]
            if (va.size == 0) return
            var position = -1
            // widthValue is the height of each side outside the middle band. Example: mHeight 1100
            // and middleHeight 100 give 500; with itemSize 5 each row is 100 high, so upY 230 maps
            // to row 2.
            val widthValue = (mHeight - middleHeight) / 2
            if (upY < widthValue) {
                position = (upY / (widthValue / itemSize)).toInt()
            } else if (upY > widthValue + middleHeight) {
                // Rows below the middle band start at index itemSize. In the example above, upY 750
                // gives (750 - 600) / 100 = 1, plus 5, so row 6. A tap inside the middle band leaves
                // position at -1, and no callback runs. An index past the end of va throws, and
                // the exception is caught and printed.
                position =
                    ((upY - (widthValue + middleHeight)) / (widthValue / itemSize)).toInt() + itemSize

            }
            if (position != -1) {
                // position indexes the newest group directly, so the order of entries in va must
                // match the rows on screen: top rows first, then the rows below the band.
                foo(position, va[position])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * note:这个主要是地球变幻
     **/
    fun updateEarth() {
        // Moves the earth animation on by one bitmap and, when texts is set, queues a new frame
        // from the last complete geometry in retainSpwds. Nothing is queued until a full layout
        // has been kept, because calculationInfo checks the size first.
        mSynchronized {
            try {
                // Reads, then increments, so the bitmap at the old index is the one shown.
                earthBmp = earthBmps[earthPosition++]
                // The index returns to 0 once it reaches size, so with 28 bitmaps the cycle
                // covers indices 0 to 27. If earthBmps is empty, the read above throws before this
                // line, and the catch resets the index.
                if (earthPosition >= earthBmps.size) {
                    earthPosition = 0
                }
                texts?.let {
                    //重新计算绘制信息
                    calculationInfo(retainSpwds, it)
                }
            } catch (e: Exception) {
                earthPosition = 0
            }
        }
    }

    /**
     * 更新委托单View
     * @param isBuy Boolean 委托单类型
     * @param itemWidth Float   文本框大小
     * @param index Int  更新数据的位置
     * @param texts Vector<ArrayList<CanvasPostTextData>> mDatas
     */
    override fun updateItem(
        isBuy: Boolean,
        itemWidth: Float,
        index: Int,
        texts: Vector<ArrayList<CanvasPostTextData>>
    ) {
        mSynchronized {
            // Marks the data as real, so setSize no longer rebuilds the default layout.
            isDefaultData = false
            // Stores one slot. A frame is built only after every one of the 2 * itemSize slots has
            // been filled since the last build.
            getItemInfo(isBuy, itemWidth, index)
            checkIsUpdateItem(texts)
        }
    }

    /**
     * 设置默认数据
     * @param texts Vector<ArrayList<CanvasPostTextData>> mDatas
     */
    override fun setDefaultData(texts: Vector<ArrayList<CanvasPostTextData>>, isPause: Boolean?) {
        mSynchronized {
            try {
                // Default rows use texts[0] and the full defaultItemWidth; setSize calls back here
                // while isDefaultData stays true.
                isDefaultData = true
                if (texts.size > 0) {
                    //设置默认信息
                    val va = texts[0]
                    // Example with itemSize 5 and ten entries: positions run 0 to 4 twice. Each
                    // entry's isBuy picks the side, so the ten entries fill ten distinct slots
                    // only when five are on each side.
                    var position = 0
                    for (data in va) {
                        getItemInfo(data.isBuy, defaultItemWidth, position)
                        position++
                        //买卖各itemSize个，位置从0重新开始
                        if (position == itemSize) position = 0
                    }
                    // isPause is passed through; a true value makes calculationInfo clear the
                    // queue and blank the close and fire price.
                    checkIsUpdateItem(texts, isPause)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * 更新平和火价
     * @param cafp CloseAndFirePrice
     * @param texts Vector<ArrayList<CanvasPostTextData>>
     */
    fun updateCloseOrFirePrice(
        cafp: CloseAndFirePrice,
        texts: Vector<ArrayList<CanvasPostTextData>>
    ) {
        mSynchronized {
            // cafp is kept by reference, so a later paused calculationInfo writes "--" into the
            // caller's object.
            this.cafp = cafp
            this.texts = texts
            // Queues a frame with the new values, using the retained geometry; nothing is queued
            // before the first full layout.
            calculationInfo(retainSpwds, texts)
        }
    }

    /**
     * 绘制（绘制完成后，需要把数据都移除）
     * @param canvas Canvas
     */
    fun canvas(canvas: Canvas) {
        mSynchronized {
            try {
                // With an empty queue nothing is drawn, not even the background.
                if (entrustDataList.size > 0) {
                    // The oldest frame is drawn; newer frames wait for later calls, one per draw.
                    val dataList = entrustDataList[0]
                    // Fills the whole canvas with the current mBbackgroundColor first, so rows,
                    // lines and texts are drawn on top of it.
                    canvas.drawColor(mBbackgroundColor)
                    //绘制Item上数据
                    for (item in dataList.itemDatas) {
                        //绘制Item背景
                        canvas.drawRect(
                            item.itemBackgroundStartX,
                            item.itemBackgroundStartY,
                            item.itemBackgroundEndX,
                            item.itemBackgroundEndY,
                            item.itemBackgroundPaint
                        )
                        //绘制Item中左边数据
                        canvas.drawText(
                            item.leftTextStr,
                            item.leftTextX,
                            item.leftTextY,
                            item.leftTextPaint
                        )
                        //绘制Item中右边数据
                        canvas.drawText(
                            item.rightTextStr,
                            item.rightTextX,
                            item.rightTextY,
                            item.rightTextPaint
                        )
                    }
                    //绘制分割线   ================
                    for (line in dataList.lines) {
                        // Lines use the current linePaint, so a theme change also affects frames
                        // already queued.
                        canvas.drawLine(
                            line.startX,
                            line.startY,
                            line.endX,
                            line.endY,
                            linePaint
                        )
                    }
                    //绘制平文字
                    canvas.drawText(
                        dataList.closeTextStr,
                        dataList.closeTextX,
                        dataList.closeTextY,
                        dataList.closeTextPaint
                    )
                    //绘制平火价
                    canvas.drawText(
                        dataList.firePriceTextStr,
                        dataList.firePriceTextX,
                        dataList.firePriceTextY,
                        dataList.firePriceTextPaint
                    )
                    //绘制火价图标
                    if (dataList.firePriceBmp != null && !dataList.firePriceBmp.isRecycled) {
                        // The checks skip a null or recycled bitmap, because drawBitmap throws on
                        // a recycled one.
                        canvas.drawBitmap(
                            dataList.firePriceBmp,
                            dataList.firePriceBmpLeft,
                            dataList.firePriceBmpTop,
                            dataList.firePriceBmpPaint
                        )
                    }
                    //绘制上下箭头
                    if (dataList.closeBmp != null && !dataList.closeBmp.isRecycled) {
                        // These !! reads hold for frames built by calculationInfo, which fills all
                        // three fields.
                        canvas.drawBitmap(
                            dataList.closeBmp,
                            dataList.closeBmpLeft!!,
                            dataList.closeBmpTop!!,
                            dataList.closeBmpPaint!!
                        )
                    }
                    //非暂停时绘制后移除当前数据
                    if (!isPause) {
                        // remove matches this same frame object; while paused, the same frame is
                        // drawn on every call.
                        entrustDataList.remove(dataList)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    //买入背景颜色
    override fun setItemBuyBackgroundColor(color: Int) {
        // The paint is shared with every queued frame, so a new color also shows on frames already
        // queued.
        itemBuyBackgroundPaint.strokeWidth = 1f
        itemBuyBackgroundPaint.color = color
    }

    //卖出背景颜色
    override fun setItemSellBackgroundColor(color: Int) {
        itemSellBackgroundPaint.strokeWidth = 1f
        itemSellBackgroundPaint.color = color
    }

    /**
     * 设置左边Item的信息
     * @param marginLeft Float 到左边的距离
     * @param textSize Float 文字尺寸
     */
    fun setLeftText(marginLeft: Float, textSize: Float, textBuyColor: Int, textSellColor: Int) {
        // Both left paints share size and font and differ only in color, so the height measured
        // from the buy paint serves both sides.
        this.marginLeft = marginLeft
        this.textBuyColor = textBuyColor
        this.textSellColor = textSellColor
        leftTextBuyPaint.typeface = ResourcesCompat.getFont(context, R.font.din_medium)
        leftTextSellPaint.typeface = ResourcesCompat.getFont(context, R.font.din_medium)
        leftTextBuyPaint.color = textBuyColor
        leftTextSellPaint.color = textSellColor
        leftTextBuyPaint.textSize = textSize
        leftTextSellPaint.textSize = textSize
        leftTextViewHeight = measureHeight(leftTextBuyPaint)

    }

    /**
     * 设置右边Item的信息
     * @param marginRight Float
     * @param textSize Float
     */
    fun setRightText(marginRight: Float, textSize: Float, textColor: Int) {
        // rightTextPaint is shared by all rows; calculationInfo right-aligns each right text at
        // mWidth minus its measured width minus marginRight.
        this.marginRight = marginRight
        rightTextPaint.color = textColor
        rightTextPaint.textSize = textSize
        rightTextViewHeight = measureHeight(rightTextPaint)
        rightTextPaint.typeface = ResourcesCompat.getFont(context, R.font.din_medium)//设置字体
    }

    /**
     * 设置平信息
     * @param closeMarginLeft Float 到左边的距离
     * @param textSize Float 文字尺寸
     */
    fun setCloseText(closeMarginLeft: Float, textSize: Float) {
        // calculationInfo sets this paint's color on each frame from cafp.closeColor; only size,
        // font and left margin come from here.
        this.closeMarginLeft = closeMarginLeft
        closeTextPaint.textSize = textSize
        closeTextViewHeight = measureHeight(closeTextPaint)
        closeTextPaint.typeface = ResourcesCompat.getFont(context, R.font.din_bold)//设置字体
    }

    /**
     * 设置火价信息
     * @param firePriceMarginRight Float 到右边的距离
     * @param textSize Float 文字尺寸
     */
    fun setFirePriceText(firePriceMarginRight: Float, textSize: Float, textColor: Int) {
        // firePriceMarginRight is the gap from the right edge to the fire price text; a later
        // changeColor replaces the color given here.
        this.firePriceMarginRight = firePriceMarginRight
        firePriceTextPaint.color = textColor
        firePriceTextPaint.textSize = textSize
        firePriceTextViewHeight = measureHeight(firePriceTextPaint)
        firePriceTextPaint.typeface =
            ResourcesCompat.getFont(context, R.font.din_medium)//设置字体

    }

    /**
     * Lazily loaded close text colors: colorTextNegative for "red", textColorGreen for any value
     * other than "red" or "black".
     */
    private val colorTextNegative by lazy {
        context.resources.getColor(R.color.colorTextNegative)
    }
    private val textColorGreen by lazy {
        context.resources.getColor(R.color.text_color_green)
    }

    /**
     * 设置Item的信息
     * @param isBuy Boolean
     * @param rateX Float
     * @param position Int
     */
    private fun getItemInfo(isBuy: Boolean, rateX: Float, position: Int) {
        mSynchronized {
            // Rows extend leftward from the right edge. Example: mWidth 1000, rateX 300,
            // itemHeight 40 and position 2 give X from 1000 to 700 and Y from 80 to 120. A buy row
            // with sellStartY 300 gets Y from 380 to 420.
            val cpd = CanvasItemWidthData()
            cpd.widthStartX = mWidth.toFloat()
            cpd.widthEndX = mWidth - rateX
            cpd.widthStartY = (itemHeight * position).toFloat()
            cpd.widthEndY = (itemHeight * position).toFloat() + itemHeight
            if (isBuy) {
                cpd.widthStartY += sellStartY
                cpd.widthEndY += sellStartY
            }
            cpd.isBuy = isBuy
            setMCpdsMap(isBuy, position, cpd)
        }
    }

    /**
     * 判断是否可以更新Item信息
     * @param texts Vector<ArrayList<CanvasPostTextData>>
     */
    private fun checkIsUpdateItem(
        texts: Vector<ArrayList<CanvasPostTextData>>,
        isPause: Boolean? = null
    ) {
        mSynchronized {
            try {
                // Waits until every slot is present. Partial updates stay in cpdsMap and merge
                // with later ones, and a repeated slot replaces the earlier value.
                if (cpdsMap.size == itemSize * 2) {
                    cpds.clear()
                    // cpds gets the values in the map's iteration order. calculationInfo pairs the
                    // n-th of them with the n-th text entry, so this order decides which geometry
                    // gets which text.
                    val entrys = cpdsMap.entries
                    for (entry in entrys) {
                        cpds.add(entry.value)
                    }
                    // Clearing the map means the next frame needs a fresh full set of slots.
                    cpdsMap.clear()
                    this@HandicapPerpetualTradeView.texts = texts
                    retainSpwds.clear()
                    // retainSpwds keeps this set, so updateEarth and updateCloseOrFirePrice can
                    // queue frames without new geometry.
                    retainSpwds.addAll(cpds)
                    calculationInfo(cpds, texts, isPause)
                }
            } catch (e: Exception) {
                // On failure all three collections are emptied, so no partial layout carries over.
                cpds.clear()
                cpdsMap.clear()
                retainSpwds.clear()

            }
        }
    }


    /**
     * 为map设置值
     * @param isBuy Boolean
     * @param position Int
     * @param cpd CanvasItemWidthData
     */
    private fun setMCpdsMap(isBuy: Boolean, position: Int, cpd: CanvasItemWidthData) {
        mSynchronized {
            // Slot keys: rows with isBuy false use 0 to itemSize - 1, and rows with isBuy true use
            // itemSize to 2 * itemSize - 1. With itemSize 5, buy position 2 gets key 7.
            cpdsMap[if (isBuy) position + itemSize else position] = cpd
        }
    }

    /**
     * 计算绘制信息
     * @param cpds Vector<CanvasItemWidthData>
     * @param texts Vector<ArrayList<CanvasPostTextData>>
     */
    private fun calculationInfo(
        cpds: Vector<CanvasItemWidthData>,
        texts: Vector<ArrayList<CanvasPostTextData>>,
        isPause: Boolean? = null
    ) {
        mSynchronized {
            var addedData: HandicapPerpetualTradeViewData? = null
            try {
                // Only complete layouts become frames; a shorter list returns without queuing
                // anything.
                if (cpds.size == itemSize * 2) {
                    //Item中数据集合
                    val mItemData = ArrayList<HandicapPerpetualTradeViewItemData>()
                    //绘制线集合
                    val mLines = ArrayList<LineData>()
                    var position = 0
                    for (cpd in cpds) {
                        // Both reads use the same row, because position is only advanced on the
                        // second one. A newest text row with fewer than 2*itemSize entries throws,
                        // and the catch keeps the frames already queued.
                        val right =
                            texts[texts.size - 1][position].rightText //右边文本信息
                        val left =
                            texts[texts.size - 1][position++].leftText//左边文本信息
                        // The baseline centers the left text height in the row, less lineHeight.
                        // Example: a row from 80 to 120, text height 16 and lineHeight 1 give 120
                        // - (20 - 8) - 1 = 107.
                        val y =
                            cpd.widthEndY - ((cpd.widthEndY - cpd.widthStartY) / 2f - leftTextViewHeight / 2f) - lineHeight
                        val leftTextPaint: Paint
                        val backgroundStyle: Paint
                        // The side decides both the left text color and the row background.
                        if (cpd.isBuy) {
                            leftTextPaint = leftTextBuyPaint
                            backgroundStyle = itemBuyBackgroundPaint
                        } else {
                            leftTextPaint = leftTextSellPaint
                            backgroundStyle = itemSellBackgroundPaint
                        }
                        //绘制一条线
                        mLines.add(LineData(0f, cpd.widthEndY, mWidth.toFloat(), cpd.widthEndY))
                        // Background end X is defaultItemWidth until resume is true, and also for
                        // rows whose left text is "--"; otherwise it is the width from
                        // getItemInfo.
                        val itemEndX: Float =
                            if (!resume) defaultItemWidth else if (left == "--") defaultItemWidth else cpd.widthEndX
                        val itemData = HandicapPerpetualTradeViewItemData(
                            cpd.widthStartX,
                            cpd.widthStartY,
                            itemEndX,
                            cpd.widthEndY,
                            backgroundStyle,
                            left,
                            marginLeft,
                            y,
                            leftTextPaint,
                            right,
                            mWidth - rightTextPaint.measureText(right) - marginRight,
                            y,
                            rightTextPaint
                        )
                        mItemData.add(itemData)
                    }
                    var closeBmp: Bitmap? = null
                    // "red" picks the negative color and the bottom arrow, "black" picks
                    // colorBlack with no arrow, and any other value picks the green color and the
                    // top arrow.
                    val closeColor = when (cafp.closeColor) {
                        "red" -> {
                            if (closeBottomBmp != null) {
                                closeBmp = closeBottomBmp
                            }
                            colorTextNegative
                        }
                        "black" -> {
                            colorBlack
                        }
                        else -> {
                            if (closeTopBmp != null) {
                                closeBmp = closeTopBmp
                            }
                            textColorGreen
                        }
                    }
                    // The color is written to the shared closeTextPaint, so frames still in the
                    // queue draw their close text in the newest color.
                    closeTextPaint.color = closeColor
                    val closeTextViewHeight: Int = measureHeight(closeTextPaint)
                    // The baseline sits at mHeight / 2 plus half the text height. Example: mHeight
                    // 1100 and height 28 give 564.
                    val closeTextY =
                        mHeight - mHeight / 2f + closeTextViewHeight / 2f
                    // Example: mHeight 1100, bitmapWidth 72, lineHeight 2 and itemSize 5 give 550
                    // - 36 + 5 = 519; the fire price bitmap uses the same top.
                    val closeBmpTop: Float =
                        (mHeight / 2f) - (bitmapWidth / 2f) + lineHeight * itemSize / 2f
                    val closeTextWidth =
                        closeTextPaint.measureText(cafp.close)

                    // The fire price is right-aligned, with its right end firePriceMarginRight
                    // from the right edge.
                    val firePriceTextX = mWidth - firePriceTextPaint.measureText(cafp.firePrice) - firePriceMarginRight
                    val firePriceTextViewHeight = measureHeight(firePriceTextPaint)
                    val firePriceTextY =
                        mHeight - (mHeight / 2f) + firePriceTextViewHeight / 2f
                    // A paused call empties the queue before appending, so this blanked frame is
                    // the only one left and canvas keeps showing it.
                    if (isPause!=null && isPause) {
                        this@HandicapPerpetualTradeView.isPause = isPause
                        this@HandicapPerpetualTradeView.entrustDataList.clear()
                        cafp.close = "--"
                        cafp.firePrice = "--"
                        closeBmp = null
                    }
                    // The earth bitmap sits left of the fire price text, offset by its width plus
                    // a gap of point.x / 750 * 4; the close arrow follows the close text with a
                    // gap of itemSize.
                    val dataBean = HandicapPerpetualTradeViewData(
                        mBbackgroundColor,
                        mLines,
                        mItemData,
                        cafp.close,
                        closeMarginLeft,
                        closeTextY,
                        closeTextPaint,
                        cafp.firePrice,
                        firePriceTextX,
                        firePriceTextY,
                        firePriceTextPaint,
                        earthBmp,
                        firePriceTextX - bitmapWidth - (GlobalValue.point.x / 750 * 4),
                        closeBmpTop,
                        bitmapPaint,
                        closeBmp,
                        closeMarginLeft + closeTextWidth + itemSize,
                        closeBmpTop,
                        bitmapPaint
                    )
                    entrustDataList.add(dataBean)
                    addedData = dataBean
                    // removeData gets the whole queue after each append, and then foo runs if one
                    // is set; an exception from either drops this frame in the catch.
                    removeData(entrustDataList)
                    foo?.invoke()
                }
            } catch (e: java.lang.Exception) {
                // This drops only this call's frame, if it was already added.
                Timber.e(e)
                try {
                    addedData?.let {
                        entrustDataList.remove(it)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * 计算每个文字的高度
     * @param paint Paint
     * @return Int
     */
    private fun measureHeight(paint: Paint): Int {
        val fontMetrics = paint.fontMetricsInt
        // top.inv() - (top.inv() - ascent.inv()) reduces to ascent.inv(), which is -ascent - 1, so
        // the result is -ascent - 1 - (bottom - descent). Example: ascent -30, descent 8 and
        // bottom 9 give 30 - 1 - 1 = 28.
        return (fontMetrics.top.inv() - (fontMetrics.top.inv() - fontMetrics.ascent.inv()) - (fontMetrics.bottom - fontMetrics.descent))
    }

    fun changeColor() {
        // Rebuilds earthBmps for the current theme. earthPosition is kept, so the animation
        // continues from the same index.
        earthBmps.clear()
        // GlobalValue.isNight must be set before this call, or the !! throws.
        val isNight = GlobalValue.isNight!!
        var backgroundStyle = 0
        var colorTextLightBlack = 0
        when (isNight) {
            true -> {
                colorBlack = context.resources.getColor(R.color.text_000000_night)
                setItemBuyBackgroundColor(context.resources.getColor(R.color.background_color_pankou_buy_night))
                setItemSellBackgroundColor(context.resources.getColor(R.color.background_color_pankou_sell_night))
                linePaint.color =
                    context.resources.getColor(R.color.background_ffffff_night)
                mBbackgroundColor =
                    context.resources.getColor(R.color.background_ffffff_night)
                backgroundStyle = context.resources.getColor(R.color.text_c0c4cc_night)
                colorTextLightBlack = context.resources.getColor(R.color.text_909399_night)
                for (earth in earths_night) {
                    val bitmap =
                        BitmapFactory.decodeResource(context.resources, earth)
                            .scaleBitmap(earthsBitmapWidth, earthsBitmapWidth)
                    // A resource that decodes to null is skipped, which makes earthBmps shorter.
                    if (null != bitmap) {
                        earthBmps.add(bitmap)
                    }
                }
            }
            false -> {
                colorBlack = context.resources.getColor(R.color.text_000000)
                setItemBuyBackgroundColor(context.resources.getColor(R.color.background_color_pankou_buy))
                setItemSellBackgroundColor(context.resources.getColor(R.color.background_color_pankou_sell))
                linePaint.color =
                    context.resources.getColor(R.color.background_ffffff)
                mBbackgroundColor = context.resources.getColor(R.color.background_ffffff)
                backgroundStyle = context.resources.getColor(R.color.text_c0c4cc)
                colorTextLightBlack = context.resources.getColor(R.color.text_909399)
                for (earth in earths) {
                    val bitmap =
                        BitmapFactory.decodeResource(context.resources, earth)
                            .scaleBitmap(earthsBitmapWidth, earthsBitmapWidth)
                    if (null != bitmap) {
                        earthBmps.add(bitmap)
                    }
                }
            }
        }
        Timber.d("")
        // These colors replace the ones from setFirePriceText and setRightText, so whichever call
        // runs last decides the color.
        firePriceTextPaint.color = backgroundStyle
        rightTextPaint.color = colorTextLightBlack
    }
}
