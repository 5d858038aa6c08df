/*
 * Renders a two-sided order book as horizontal bars. Buy rows grow leftward from just left of the
 * centre and sell rows grow rightward from just right of it, each with two text labels and a
 * divider line. Geometry arrives one row at a time through setDefaultData or updateItem and
 * collects in cpdsMap until all itemSize buy and itemSize sell rows are present. calculationInfo
 * then turns it, with the newest text list, into a frame queued in entrustDataList. canvas draws
 * the newest queued frame and drops the oldest, or rebuilds a frame when the queue is empty.
 * setSize must run first, since halfWidth, itemHeight and the default bar ends come from it.
 */
package com.zenbeto.ngdes.views.handicapView

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import java.util.Vector

/**
 * itemSize is the row count for each side, so a complete set of geometry holds itemSize * 2
 * entries.
 */
class HandicapKLineView(itemSize: Int) : HandicapViewSonBase() {
    /**
     * On the buy side the left text takes the currency colour and the right text the buy price
     * colour; on the sell side the left text takes the sell price colour and the right text the
     * currency colour.
     */
    private val buyLeftTextPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val buyRrightTextPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val sellLeftTextPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val sellRrightTextPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    /**
     * Holds the geometry of the latest complete set in cpdsMap iteration order; a row's position
     * here also picks its text entry in calculationInfo.
     */
    private val cpds = ArrayList<CanvasKLineWidthData>() // x轴平均宽度
    private val cacheCpds = ArrayList<CanvasKLineWidthData>()    // 缓存起来，用于改变颜色时使用
    /**
     * Sell rows are keyed by row index and buy rows by index + itemSize, so both sides can use the
     * same indexes without colliding.
     */
    private val cpdsMap = HashMap<Int, CanvasKLineWidthData>()  // 临时缓存
    /**
     * Queue of computed frames: canvas draws the last one and removes the first.
     */
    private val entrustDataList = Vector<HandicapKLineData>(7) // 缓存
    /**
     * Integer half of mWidth, so a width of 401 gives 200; every x position is measured from it.
     */
    private var halfWidth = 0 // x轴宽度一半

    // 买卖默认线
    private var buyDefaultEndX = 0f
    private var sellDefaultEndX = 0f

    var num = 0

    private var buyTextMarginRight = 0// 买的文字离中线的距离
    private var sellTextMarginLeft = 0// 卖的文字离中线的距离

    private var leftTextViewHeight = 0 // 文字高度

    init {
        this.itemSize = itemSize
    }

    /**
     * Call changeColor afterwards so the queued frame is rebuilt with the updated paint.
     */
    override fun setItemBuyBackgroundColor(color: Int) {
        itemBuyBackgroundPaint.color = color
        itemBuyBackgroundPaint.strokeWidth = 10f
    }

    override fun setItemSellBackgroundColor(color: Int) {
        itemSellBackgroundPaint.color = color
        itemSellBackgroundPaint.strokeWidth = 10f
    }

    // 文字大小
    fun setTextSize(textSize: Float) {
        buyLeftTextPaint.textSize = textSize
        buyRrightTextPaint.textSize = textSize
        sellLeftTextPaint.textSize = textSize
        sellRrightTextPaint.textSize = textSize
        leftTextViewHeight = measureHeight(buyLeftTextPaint)

        val context = NgdesApplication.instance.applicationContext
        buyLeftTextPaint.typeface = ResourcesCompat.getFont(context, R.font.din_bold)
        buyRrightTextPaint.typeface = ResourcesCompat.getFont(context, R.font.din_bold)
        sellLeftTextPaint.typeface = ResourcesCompat.getFont(context, R.font.din_bold)
        sellRrightTextPaint.typeface = ResourcesCompat.getFont(context, R.font.din_bold)
        // Measured again because font metrics depend on the typeface; the value from this second
        // measurement is the one kept.
        leftTextViewHeight = measureHeight(buyLeftTextPaint)
    }

    // 货币的颜色
    fun setCurrencyTextColor(textColor: Int) {
        buyLeftTextPaint.color = textColor
        sellRrightTextPaint.color = textColor
    }

    // 价格的颜色
    fun setBuyAndSellTextColor(buyTextPriceColor: Int, sellTextPriceColor: Int) {
        buyRrightTextPaint.color = buyTextPriceColor
        sellLeftTextPaint.color = sellTextPriceColor
    }

    // 文字离中线的距离

    fun setTextMargin(buyTextMarginRight: Int, sellTextMarginLeft: Int) {
        // Both margins are read only when the next frame is calculated.
        this.buyTextMarginRight = buyTextMarginRight
        this.sellTextMarginLeft = sellTextMarginLeft
    }

    // 设置view宽高
    fun setSize(mWidth: Int, mHeight: Int) {
        this.mWidth = mWidth
        this.mHeight = mHeight

        halfWidth = mWidth / 2
        // Rows are a tenth of the height whatever itemSize is, and buy and sell rows with the same
        // index share one y range.
        itemHeight = mHeight / 10

        // 买卖默认线
        buyDefaultEndX = halfWidth - lineHeight / 2 - halfWidth * defaultEndX
        sellDefaultEndX = halfWidth + lineHeight / 2 + halfWidth * defaultEndX

        // 如果宽度已经修改完 则设置默认数据
        if (texts != null && texts!!.size > 0 && isDefaultData) {
            setDefaultData(texts!!)
        }
    }

    // 设置默认数据
    override fun setDefaultData(
        texts: Vector<ArrayList<HandicapView.CanvasPostTextData>>,
        isPause: Boolean?
    ) {
        mSynchronized {
            isDefaultData = true

            try {
                if (texts.size > 0) {
                    // Entries of texts[0] get rows in order, wrapping at itemSize, so successive
                    // groups reuse indexes 0 to itemSize-1; isBuy keeps buy and sell rows apart in
                    // cpdsMap.
                    var flag = 0 // 当前条数下标
                    for (i in texts[0]) {
                        val itemWidth = if (i.isBuy) {
                            buyDefaultEndX
                        } else {
                            sellDefaultEndX
                        }
                        getItemInfo(i.isBuy, itemWidth, flag)

                        // 达到设置的条数后重新从0计数
                        flag++
                        if (flag == itemSize) {
                            flag = 0
                        }
                    }
                    // A frame is produced only if all itemSize * 2 rows were collected; any
                    // failure is swallowed.
                    checkIsUpdateItem(texts, isDefaultData)
                }
            } catch (_: Exception) {
            }

        }
    }

    // 更新对应条数
    override fun updateItem(
        isBuy: Boolean,
        itemWidth: Float,
        index: Int,
        texts: Vector<ArrayList<HandicapView.CanvasPostTextData>>
    ) {
        mSynchronized {
            // Marks the data as live, so the next frame is appended to the queue instead of
            // replacing it.
            isDefaultData = false
            getItemInfo(isBuy, itemWidth, index)
            // cpdsMap is cleared after each complete set, so nothing new is drawn until every row
            // of both sides has been updated again.
            checkIsUpdateItem(texts, isDefaultData)
        }
    }


    // 绘图
    fun canvas(canvas: Canvas) {
        mSynchronized {
            try {
                if (entrustDataList.size > 0) {
                    val canvasData = entrustDataList[entrustDataList.size - 1]
                    canvasData.itemDatas.forEach {
                        canvas.drawRect(
                            it.itemStartX,
                            it.itemStartY,
                            it.itemEndX,
                            it.itemEndY,
                            it.itemBackgroundPaint
                        )

                        canvas.drawText(
                            it.leftText,
                            it.leftTextX,
                            it.leftTextY,
                            it.leftTextPaint
                        )

                        canvas.drawText(
                            it.rightText,
                            it.rightTextX,
                            it.rightTextY,
                            it.rightTextPaint
                        )
                    }

                    canvasData.lines.forEach {
                        canvas.drawLine(
                            it.startX,
                            it.startY,
                            it.endX,
                            it.endY,
                            linePaint
                        )
                    }

                    // 绘制最新的一帧，移除最早的一帧
                    entrustDataList.remove(entrustDataList[0])
                } else {
                    if (texts == null) {
                        return@mSynchronized
                    }
                    // The rebuilt frame is drawn on the following call.
                    calculationInfo(cpds, texts!!, isDefaultData)
                }
            } catch (_: Exception) {
            }
        }
    }

    // 所有数据
    data class HandicapKLineData(
        val mBbackgroundColor: Int,
        val itemDatas: Vector<ItemHandicapKLineData>,
        val lines: ArrayList<HandicapView.LineData>
    )

    // 每一条的数据
    data class ItemHandicapKLineData(
        // itemWidth
        val itemStartX: Float,
        val itemStartY: Float,
        val itemEndX: Float,
        val itemEndY: Float,
        val itemBackgroundPaint: Paint,

        val leftText: String,
        val leftTextX: Float,
        val leftTextY: Float,
        val leftTextPaint: Paint,

        val rightText: String,
        val rightTextX: Float,
        val rightTextY: Float,
        val rightTextPaint: Paint
    )

    // 存储当前最顶处交易的宽度范围
    private class CanvasKLineWidthData {
        /**
         * Only the buy or the sell coordinates are filled, as chosen by isBuy; the other four stay
         * 0.
         */
        var isBuy = false // 买 true
        var buyStartX = 0F
        var buyStartY = 0F
        var buyEndX = 0F
        var buyEndY = 0F

        var sellStartX = 0F
        var sellStartY = 0F
        var sellEndX = 0F
        var sellEndY = 0F
    }

    // 重新修改颜色时用的 ，记得改变item颜色，自定义颜色后
    fun changeColor() {
        try {
            // Needs the complete set cached by checkIsUpdateItem; otherwise nothing is rebuilt.
            if (cacheCpds.size != itemSize * 2) {
                return
            }

            if (texts == null) {
                return
            }
            // Passes the frame queue to removeData, then recomputes a frame from cacheCpds with
            // the current paints.
            removeData(entrustDataList, true)
            calculationInfo(cacheCpds, texts!!, isDefaultData)
        } catch (_: Exception) {
        }
    }

    // 计算每条的信息
    private fun getItemInfo(isBuy: Boolean, itemWidth: Float, index: Int) {
        mSynchronized {
            val hCpds = CanvasKLineWidthData()
            if (isBuy) {
                // buyEndX simplifies to itemWidth, so itemWidth is an absolute x on both sides and
                // the buy bar spans from it to the left edge of the centre gap.
                hCpds.buyStartX = halfWidth - lineHeight / 2
                // With itemHeight 40, index 2 spans y 80 to 120.
                hCpds.buyStartY = index * itemHeight.toFloat()
                hCpds.buyEndX = halfWidth - (halfWidth - itemWidth)
                hCpds.buyEndY = index * itemHeight + itemHeight.toFloat()
            } else {
                hCpds.sellStartX = halfWidth + lineHeight / 2
                hCpds.sellStartY = index * itemHeight.toFloat()
                hCpds.sellEndX = itemWidth
                hCpds.sellEndY = index * itemHeight + itemHeight.toFloat()
            }
            hCpds.isBuy = isBuy
            setMCpdsMap(isBuy, index, hCpds)
        }
    }

    /**
     * 当数据产生变化时。
     * */
    private fun checkIsUpdateItem(
        texts: Vector<ArrayList<HandicapView.CanvasPostTextData>>,
        defaultData: Boolean
    ) {
        mSynchronized {
            try {
                // 买卖数据未收集完整则不计算
                if (cpdsMap.size != itemSize * 2) {
                    return@mSynchronized
                }
                cpds.clear()

                // map赋值到集合
                for ((_, value) in cpdsMap) {
                    // The order of cpds decides both which text each row gets and which row counts
                    // as its neighbour for the divider lines.
                    cpds.add(value)
                }
                cpdsMap.clear()

                // texts is kept so canvas and changeColor can rebuild frames later.
                this.texts = texts
                cacheCpds.clear()
                cacheCpds.addAll(cpds)

                calculationInfo(cpds, texts, defaultData)
            } catch (ex: Exception) {
                // On failure all geometry is discarded, so the next frame needs a full new set of
                // rows.
                cpds.clear()
                cpdsMap.clear()
                cacheCpds.clear()
            }
        }
    }

    private fun setMCpdsMap(
        isBuy: Boolean? = null,
        index: Int? = null,
        cpd: CanvasKLineWidthData? = null
    ) {
        mSynchronized {
            // With itemSize 5, sell row 2 goes to key 2 and buy row 2 to key 7; a repeated row
            // overwrites its earlier entry.
            cpdsMap[if (isBuy!!) index!! + itemSize else index!!] = cpd!!
        }
    }

    /**
     * 计算每条的数据
     * @param cpds 当前canvas宽度
     * @param defaultData 是否为默认数据
     * */
    private fun calculationInfo(
        cpds: ArrayList<CanvasKLineWidthData>,
        texts: Vector<ArrayList<HandicapView.CanvasPostTextData>>,
        defaultData: Boolean
    ) {

        mSynchronized {
            try {
                val lines = ArrayList<HandicapView.LineData>()

                val itemDatas = Vector<ItemHandicapKLineData>()
                for ((index, i) in cpds.withIndex()) {
                    // Texts come from the newest list in texts, matched by position in cpds.
                    val leftText = texts[texts.size - 1][index].leftText
                    val rightText = texts[texts.size - 1][index].rightText
                    val itemStartX: Float
                    val itemStartY: Float
                    val itemEndX: Float
                    val itemEndY: Float
                    var itemBackgroundPaint: Paint
                    val leftTextX: Float
                    val leftTextY: Float
                    val leftTextPaint: Paint
                    val rightTextX: Float
                    val rightTextY: Float
                    val rightTextPaint: Paint
                    if (i.isBuy) {
                        itemStartX = i.buyStartX
                        itemStartY = i.buyStartY
                        itemEndX = i.buyEndX
                        itemEndY = i.buyEndY

                        itemBackgroundPaint = itemBuyBackgroundPaint
                        leftTextX = 0F
                        // The baseline is centred in the row and then raised by lineHeight; with y
                        // 80 to 120, text height 20 and lineHeight 2, y = 120 - (20 - 10) - 2 =
                        // 108.
                        leftTextY =
                            i.buyEndY - ((i.buyEndY - i.buyStartY) / 2 - leftTextViewHeight / 2f) - lineHeight
                        leftTextPaint = buyLeftTextPaint
                        // The buy label starts at x 0, while the buy price ends buyTextMarginRight
                        // left of the centre.
                        rightTextX =
                            halfWidth - buyTextMarginRight - buyRrightTextPaint.measureText(rightText)
                        rightTextY = leftTextY
                        rightTextPaint = buyRrightTextPaint

                        // The divider under a buy row starts at the next row's bar end, or at the
                        // left edge for the last row, and runs to the centre gap.
                        lines.add(
                            HandicapView.LineData(
                                if (index == cpds.size - 1) {
                                    0F
                                } else {
                                    cpds[index + 1].buyEndX
                                },
                                i.buyEndY - lineHeight / 2,
                                halfWidth - lineHeight / 2,
                                i.buyEndY - lineHeight / 2
                            )
                        )
                    } else {
                        itemStartX = i.sellStartX
                        itemStartY = i.sellStartY
                        itemEndX = i.sellEndX
                        itemEndY = i.sellEndY

                        itemBackgroundPaint = itemSellBackgroundPaint
                        // The sell label starts past the full line width plus the margin; the sell
                        // price ends at the right edge.
                        leftTextX =
                            (halfWidth + lineHeight + sellTextMarginLeft).toFloat()
                        leftTextY =
                            i.sellEndY - ((i.sellEndY - i.sellStartY) / 2 - leftTextViewHeight / 2f) - lineHeight
                        leftTextPaint = sellLeftTextPaint
                        rightTextX = mWidth - sellRrightTextPaint.measureText(rightText)
                        rightTextY = leftTextY
                        rightTextPaint = sellRrightTextPaint

                        // The sell divider runs from the centre gap to the next sell row's bar
                        // end, or to the right edge when this row is last or is followed by a buy
                        // row.
                        lines.add(
                            HandicapView.LineData(
                                halfWidth + lineHeight / 2,
                                i.sellEndY - lineHeight / 2,
                                if (index == cpds.size - 1 || cpds[index + 1].isBuy) {
                                    mWidth.toFloat()
                                } else {
                                    cpds[index + 1].sellEndX
                                },
                                i.sellEndY - lineHeight / 2
                            )
                        )
                    }

                    itemDatas.add(
                        ItemHandicapKLineData(
                            itemStartX, itemStartY, itemEndX, itemEndY, itemBackgroundPaint,
                            leftText, leftTextX, leftTextY, leftTextPaint,
                            rightText, rightTextX, rightTextY, rightTextPaint,

                            )

                    )
                }
                // Default data replaces the whole queue with a single frame; live data is appended
                // and the queue is passed to removeData.
                if (defaultData || isDefaultData) {
                    entrustDataList.clear()
                    entrustDataList.add(
                        HandicapKLineData(
                            mBbackgroundColor,
                            itemDatas,
                            lines
                        )
                    )
                } else {
                    entrustDataList.add(HandicapKLineData(mBbackgroundColor, itemDatas, lines))

                    removeData(entrustDataList)
                }

                // Reached only when the frame was built without an exception.
                foo?.invoke()
            } catch (e: Exception) {
                // On failure the last frame in the queue is dropped.
                try {
                    if (entrustDataList.size > 0) {
                        entrustDataList.removeAt(entrustDataList.size - 1)
                    }
                } catch (_: Exception) {
                }
            }
        }
    }


    private fun measureHeight(paint: Paint): Int {
        val top: Int
        val bottom: Int

        val fontMetrics = paint.fontMetricsInt

        top = fontMetrics.top
        val ascent = fontMetrics.ascent
        bottom = fontMetrics.bottom
        val descent = fontMetrics.descent

        // top cancels out, since (~top) - ((~top) - (~ascent)) equals ~ascent = -ascent - 1; with
        // ascent -28, descent 7 and bottom 8, the result is 28 - 1 - 1 = 26.
        val contentHeight = top.inv() - (top.inv() - ascent.inv()) - (bottom - descent)

        return contentHeight
    }
}
