/*
 * Abstract base for delegates that draw HandicapView rows. It keeps the view and item dimensions,
 * the paints, the background color and an optional callback, and it leaves default data, per-item
 * updates and the two background colors to subclasses. removeData trims a shared Vector while
 * holding this object's lock, either to its last element or down to six entries. It also offers a
 * synchronized block helper and a bitmap scaling extension that recycles the source bitmap.
 */
package com.zenbeto.ngdes.views.handicapView

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint

import java.util.Vector

/**
 * 委托基类
 */
abstract class HandicapViewSonBase{
    /**
     * 默认数据值
     */
    protected var texts: Vector<ArrayList<HandicapView.CanvasPostTextData>>? = null
    /**
     * 默认的x轴结束位置
     */
    protected val defaultEndX = .05f

    /**
     * 是否为默认数据
     */
    protected var isDefaultData = true

    /**
     * View的高度
     */
    protected var mHeight = 0

    /**
     * View的宽度
     */
    protected var mWidth = 0
    /**
     * item的高度
     */
    protected var itemHeight = 0
    /**
     * Stored by setOnListener; invoking it is left to subclasses.
     */
    protected var foo: (() -> Unit)? = null

    /**
     * 周围的填充颜色
     */
    var mBbackgroundColor: Int = 0

    /**
     * Created on first access; subclasses configure both background paints through their color
     * setters.
     */
    protected    val itemSellBackgroundPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    protected    val itemBuyBackgroundPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     *         线条距离
     */
    var lineHeight : Float = 0.toFloat()
    protected var itemSize = 0

    /**
     * 抽象方法，子类具体实现根据委托显示实现具体效果
     */
    abstract fun setDefaultData(
        texts: Vector<ArrayList<HandicapView.CanvasPostTextData>>,
        isPause: Boolean? = null
    )

    abstract fun updateItem(
        isBuy: Boolean,
        itemWidth: Float,
        index: Int,
        texts: Vector<ArrayList<HandicapView.CanvasPostTextData>>
    )

    abstract  fun setItemSellBackgroundColor(itemSellBackgroundColor: Int)

    abstract  fun setItemBuyBackgroundColor(itemBuyBackgroundPaint: Int)

    fun setOnListener(foo: () -> Unit) {
        this.foo = foo
    }

    val linePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     * 在监听回调中，移除vector里集合，做展示
     * @param entrustDataList 传入的集合
     * @param isChangeColor   是否为改变颜色，显示集合的最后一位
     * @Suppress 注解，不要告诉警告
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> removeData(
        entrustDataList: Vector<T>,
        isChangeColor: Boolean? = false
    ) {
        // The lock is this delegate and is reentrant, so the recursive call below does not block
        // itself.
        mSynchronized {
            try {
                when (isChangeColor) {
                    // A null flag throws inside the try and is swallowed, so the list is left
                    // unchanged.
                    null -> throw NullPointerException()
                    true -> if (entrustDataList.size > 0) {
                        //只保留集合的最后一条数据
                        val last = entrustDataList[entrustDataList.size - 1]
                        entrustDataList.clear()
                        entrustDataList.add(last)
                    }
                    else -> if (entrustDataList.size > 6) {
                        // Repeatedly removes the third-from-last entry until six remain. With 8
                        // entries a0..a7, a5 and then a4 are removed, which keeps the first four
                        // and the last two.
                        entrustDataList.removeAt(entrustDataList.size - 3)
                        removeData(entrustDataList)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 方法显示实现同步
     */
    protected fun mSynchronized(foo: () -> Unit) {
        // Any code synchronized on the same delegate instance is excluded while foo runs.
        synchronized(this) {
            foo()
        }
    }

    /**
     * 图片缩放
     */
    protected fun Bitmap?.scaleBitmap(newWidth: Int, newHeight: Int): Bitmap? {
        val origin = this
        // Scales to the exact target size, for example 200x100 to 100x100 uses factors 0.5 and
        // 1.0. On success, origin is recycled unless it is itself the result, and must not be used
        // again. On failure, null is returned.
        if (origin == null) {
            return null
        }
        var result: Bitmap? = null
        try {
            val height = origin.height
            val width = origin.width
            val scaleWidth = newWidth.toFloat() / width.toFloat()
            val scaleHeight = newHeight.toFloat() / height.toFloat()
            val matrix = Matrix()
            matrix.postScale(scaleWidth, scaleHeight)// 使用后乘
            result = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
            if (result !== origin && !origin.isRecycled) {
                origin.recycle()
            }
        } catch (e: Exception) {
        }

        return result
    }
}
