/*
 * Supplies one order-book price level to HandicapInfo consumers. getLeft and getRight return price
 * and volume in an order set by isAsk, and getWidth returns maxVolume raised to at least 0.05.
 */
package com.zenbeto.ngdes.bean

import com.zenbeto.ngdes.views.handicapView.HandicapInfo

class TransformEntrustBean : HandicapInfo {
    /**
     * 是否卖单
     */
    var isAsk: Boolean = false
    var price: String? = null
    var volume: String? = null
    var maxVolume = 0f
    override fun getLeft(): String {
        return if (isAsk) {
            // Ask rows put price on the left and volume on the right, and bid rows the reverse. A
            // missing value shows as "1".
            price ?: "1"
        } else {
            volume ?: "1"
        }
    }

    override fun getRight(): String {
        return if (isAsk) {
            volume ?: "1"
        } else {
            price ?: "1"
        }
    }

    override fun getWidth(): Float {
        return widthOrMin()
    }

    fun setData(isAsk: Boolean, price: String, volume: String, maxVolume: Float) {
        this.isAsk = isAsk
        this.price = price
        this.volume = volume
        this.maxVolume = maxVolume
    }

    /**
     * This overload leaves isAsk at whatever it held before.
     */
    fun setData(askPrice: String, askVolume: String, maxVolume: Float) {
        price = askPrice
        volume = askVolume
        this.maxVolume = maxVolume
    }

    /**
     * The clamp is written back into maxVolume, so a stored 0.01 becomes 0.05 after the first
     * call.
     */
    fun widthOrMin(): Float {
        if (maxVolume < 0.05) {
            maxVolume = 0.05f
        }
        return maxVolume
    }
}
