/*
 * Shows each open contract position as a row in a RecyclerView list, filling the row from a
 * TransformPositionBean held in a shared Vector. onBindViewHolder styles the row by long or short
 * direction, formats prices, quantity, margin, profit and rate text, and stores a computed share
 * percentage back into the bean. Each tappable area forwards the row's bean to a callback supplied
 * through setCallBack, so setCallBack must run before taps have any effect. setData replaces the
 * Vector's contents in place and redraws the whole list.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.keepDecimalsLimit
import com.zenbeto.ngdes.utils.textColor

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Vector

/**
 * 持仓列表适配器
 */
class MyPositionAdapter(var result: Vector<TransformPositionBean>) : RecyclerView.Adapter<MyPositionAdapter.ViewHolder>() {

    /**
     * Row action callbacks, all null until setCallBack assigns them; every tap handler invokes
     * them with ?.invoke, so a tap before that is ignored.
     */
    private var stopPriceBtn: ((TransformPositionBean) -> Unit)? = null
    /**
     * Receives the bean and its share percentage as text with a trailing "%", such as "5.00%".
     */
    internal var shareBtn: ((TransformPositionBean, String) -> Unit)? = null
    private var forceClosePriceBtn: ((TransformPositionBean) -> Unit)? = null
    private var stopProfitBtn: ((TransformPositionBean) -> Unit)? = null
    private var closePositionBtn: ((TransformPositionBean) -> Unit)? = null
    private var itemOrderLeverageClick: ((TransformPositionBean) -> Unit)? = null
    private var itemStopProfitSeting: ((TransformPositionBean) -> Unit)? = null
    private var itemStopLossSeting: ((TransformPositionBean) -> Unit)? = null

    /**
     * Inflates one row with attachToRoot false, because the RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_my_position,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return result.size
    }

    /**
     * Rebinds every view on each call, because a recycled ViewHolder still holds the text, colors
     * and listeners of the position it last showed.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean: TransformPositionBean = result[position]
        //买-做多 卖-做空
        var direction = ""
        //多/空: "2" 多, "3" 空
        when (bean.direction) {
            "2" -> {
                // Direction "2" is long: green title background, position-type text and icons; "3"
                // below is the red short version, and any other code restyles nothing and adds no
                // suffix to the name.
                direction =
                    " " + holder.perpetual_item_title_name.resources.getString(R.string.label_position_buy)
                holder.perpetual_item_title_name.setBackgroundResource(R.mipmap.background_oblique_green)
                holder.perpetual_item_title_layout.setBackgroundResource(R.color.background_color_pankou_buy)
                textColor(
                    holder.perpetual_item_title_position_type,
                    R.color.colorPositive
                )
                holder.perpetual_item_title_position_icon.setBackgroundResource(R.drawable.vector_icon_edit_green)
                holder.perpetual_item_title_share.setBackgroundResource(R.drawable.vector_icon_share_green)
            }
            "3" -> {
                direction =
                    " " + holder.perpetual_item_title_name.resources.getString(R.string.label_position_sell)
                holder.perpetual_item_title_name.setBackgroundResource(R.mipmap.background_oblique_red)
                holder.perpetual_item_title_layout.setBackgroundResource(R.color.background_color_pankou_sell)
                textColor(
                    holder.perpetual_item_title_position_type,
                    R.color.colorNegative
                )
                holder.perpetual_item_title_position_icon.setBackgroundResource(R.drawable.vector_icon_edit_red)
                holder.perpetual_item_title_share.setBackgroundResource(R.drawable.vector_icon_share_red)
            }
        }

        // instrumentId doubles as the symbol name shown in the title.
        val symbolName: String = bean.instrumentId
        try {
            // Keeps the name up to and including "USDT", e.g. BTCUSDT-SWAP gives BTCUSDT; without
            // "USDT" the whole name is kept.
            val stringBuffer = StringBuffer(if (symbolName.contains("USDT")) symbolName.subSequence(0, symbolName.indexOf("USDT") + 4) else symbolName)
            // The title is the trimmed symbol followed by the direction label, for example
            // "BTCUSDT" plus " " and the buy label.
            holder.perpetual_item_title_name.text = stringBuffer.append(direction).toString()
        } catch (e: Exception) {
        }

        //账户盈亏rate 和 浮动盈亏floatingPL
        setFloatingPLAndRateOfReturn(
            holder.perpetual_item_accountgl,
            holder.perpetual_item_rate_of_return,
            bean.floatingPL,
            bean.floatingPLRate
        )
        //全仓-逐仓 杠杆
        setLever(holder.perpetual_item_title_position_type, bean.isCrossMargin, bean.lever)

        // A parse or format failure here ends the block early, so the fields after the failing one
        // keep whatever text the recycled row had.
        try {
            //持仓数量
            setPositionNum(holder.perpetual_item_position_num, bean.position)
            //开仓均价
            holder.perpetual_item_average_opening_price.text =
                PriceDecimalsUtil.getFormatDecimals(bean.instrumentId, bean.openAvgPrice)
            //强平价格
            holder.perpetual_item_forceClosePrice.text =
                PriceDecimalsUtil.getFormatDecimals(bean.instrumentId, bean.forceClosePrice)
            //保证金
            holder.perpetual_item_margin.text = formatDecimalNoComma(bean.useMargin, 4)
        } catch (e: Exception) {
        }
        //分享
        setShareNum(position, bean, bean.floatingPL)
        // The handler reads bean.shareNum at tap time, so it sends the value that setShareNum just
        // stored.
        holder.perpetual_item_title_share_btn.onTap {
            shareBtn?.invoke(bean, "${bean.shareNum}%")
        }

        //止盈触发价格
        var stopProfit = if (bean.profitQueueFirstPrice == 0.0f) "-"
        else PriceDecimalsUtil.getFormatDecimals(
            bean.instrumentId,
            bean.profitQueueFirstPrice.toString()
        )
        // A trigger price of exactly 0.0f means no take-profit order and shows "-/-"; otherwise
        // the text is "price/volume", with the price formatted for the instrument.
        holder.perpetual_item_profit_queue_first_price.text =
            StringBuilder(stopProfit).append("/")
                .append(if (bean.profitQueueFirstPrice == 0.0f) "-" else bean.profitQueueFirstVolume.toString())
                .toString()
        //止损触发价格
        var stopLoss = if (bean.lossQueueFirstPrice == 0.0f) "-"
        else PriceDecimalsUtil.getFormatDecimals(
            bean.instrumentId,
            bean.lossQueueFirstPrice.toString()
        )
        // The stop-loss field uses the same rule as take-profit: a 0.0f price gives "-/-", else
        // "price/volume".
        holder.perpetual_item_loss_queue_first_price.text =
            StringBuilder(stopLoss).append("/")
                .append(if (bean.lossQueueFirstPrice == 0.0f) "-" else bean.lossQueueFirstVolume.toString())
                .toString()
        // 止盈订单张数
        holder.perpetual_item_stop_profit_order_num.text =
            if (bean.stopProfitOrderNum == 0) getString(R.string.seting_stop_profit)
            else getString(
                R.string.label_see_stop_profit_order_num,
                bean.stopProfitOrderNum.toString()
            )
        // 止损订单张数
        holder.perpetual_item_loss_profit_order_num.text =
            if (bean.lossProfitOrderNum == 0) getString(R.string.seting_stop_loss)
            else getString(
                R.string.label_see_stop_loss_order_num,
                bean.lossProfitOrderNum.toString()
            )

        //止盈止损
        holder.perpetual_item_stop_price_profit_btn.onTap {
            // Every listener is set again on each bind and captures this row's bean, which
            // replaces the listener left from the row's previous use.
            stopPriceBtn?.invoke(bean)
        }
        // 平仓
        holder.perpetual_item_close_a_position_btn.onTap {
            closePositionBtn?.invoke(bean)
        }
        holder.perpetual_item_stop_profit_btn.onTap {
            stopProfitBtn?.invoke(bean)
        }
        //强平
        holder.perpetual_item_forceClosePrice_btn_layout.onTap {
            forceClosePriceBtn?.invoke(bean)
        }
        //逐仓-全仓-杠杆-设置事件
        holder.perpetual_item_title_position_lever_layout.onTap {
            itemOrderLeverageClick?.invoke(bean)
        }
        //止盈设置
        holder.perpetual_item_stop_profit_seting_layout.onTap {
            itemStopProfitSeting?.invoke(bean)
        }
        //止损设置
        holder.perpetual_item_stop_loss_seting_layout.onTap {
            itemStopLossSeting?.invoke(bean)
        }
    }

    //设置分享-文本-bean-获取到的bean的数据
    private fun setShareNum(position: Int, bean: TransformPositionBean, floatingPL: String?) {
        try {
            // An empty margin becomes "0", which skips the division and yields a share of "0".
            var userMargin =
                if (bean.useMargin.isNotEmpty() && bean.useMargin.length != 0) bean.useMargin else "0"
            // A null or empty floating profit counts as zero.
            var fieingPl = if (floatingPL.isNullOrEmpty()) "0" else floatingPL
            result[position].shareNum = if (userMargin != "0") {
                try {
                    // Example: floatingPL "12.5" and useMargin "250" give 12.5 / 250 = 0.0500 at
                    // four decimals with HALF_UP, times 100 = 5.0000; keepDecimalsLimit then
                    // limits that to two decimals.
                    var bi = (BigDecimal(fieingPl)
                        .divide(BigDecimal(userMargin), 4, RoundingMode.HALF_UP)
                        .multiply(BigDecimal("100")))
                        .toString()
                    // A number that BigDecimal cannot parse, or a zero margin such as "0.00" that
                    // passes the "0" check, throws here and yields "0".
                    keepDecimalsLimit(bi, 2)
                } catch (e: Exception) {
                    "0"
                }
            } else "0"
        } catch (e: Exception) {
        }

    }

    //浮动盈亏
    private fun getFloatingPL(tpb: TransformPositionBean): String {
        // Long ("2") keeps the sign of the price move; any other direction flips it, so a short
        // gains when the price falls.
        val profitLossDirection: String = if (tpb.direction == "2") {
            "1"
        } else "-1"
        // This subtraction is outside the try, so an unparsable firePrice or openAvgPrice throws
        // out of the method instead of returning the zero fallback.
        val profitLoss: String = BigDecimal(tpb.firePrice).subtract(BigDecimal(tpb.openAvgPrice))
            .toPlainString()
        try {
            // Example for a short: firePrice 100, openAvgPrice 110, position 2, contract value
            // 0.01 gives -10 × -1 × 2 × 0.01 = 0.2. An instrument missing from contractValueMap
            // turns into the text "null", which BigDecimal rejects, so the catch returns zero.
            return formatDecimalNoComma(
                (BigDecimal(profitLoss)
                    .multiply(BigDecimal(profitLossDirection))
                    .multiply(BigDecimal(tpb.position))
                    .multiply(BigDecimal(PriceDecimalsUtil.contractValueMap[tpb.instrumentId].toString()))).toPlainString(),
                4
            )
        } catch (e: Exception) {
            return formatDecimalNoComma("0", 4)
        }
    }

    //账户盈亏rate
    private fun getFloatingPLRate(useMargin: String, floatingPL: String): String {
        // Rate = floatingPL / useMargin cut to four decimals with RoundingMode.DOWN, times 100,
        // formatted to two decimals with a "%" appended; for example 1 / 3 gives 0.3333, then
        // 33.33%.
        return try {
            (formatDecimalNoComma(
                (BigDecimal(floatingPL).divide(
                    BigDecimal(useMargin),
                    4,
                    RoundingMode.DOWN
                )
                    .multiply(BigDecimal("100"))).toPlainString(), 2
            )) + "%"
        } catch (e: java.lang.Exception) {
            // A zero margin, which makes divide throw ArithmeticException, or any unparsable input
            // gives "0.00%".
            return "0.00%"
        }
    }

    //账户盈亏rate 浮动盈亏floatingPL
    private fun setFloatingPLAndRateOfReturn(
        floatingPLTv: TextView,
        rateOfReturnTv: TextView,
        floatingPL: String,
        floatingPLRate: String
    ) {
        // Both texts are set before the color logic, so they stay visible even when the color step
        // fails.
        floatingPLTv.text = floatingPL
        rateOfReturnTv.text = floatingPLRate

        try {
            // Positive profit uses the positive color and negative profit the negative color; zero
            // falls through to a neutral color chosen by the night-mode flag. The rate's text
            // shares the profit's color, so it is colored by the sign of floatingPL and never by
            // its own value.
            val textColorB = if (floatingPL.toDouble() > 0) {
                R.color.colorPositive
            } else if (floatingPL.toDouble() < 0) {
                R.color.colorNegative
            } else {
                //判断是否是夜间模式
                if (GlobalValue.isNight!!) {
                    R.color.text_000000
                } else {
                    R.color.text_000000_night
                }
            }
            textColor(floatingPLTv, textColorB)
            textColor(rateOfReturnTv, textColorB)
        } catch (e: java.lang.Exception) {

        }
    }

    //止盈触发价格
    private fun setStopProfitPrice(
        stopProfitPriceTv: TextView,
        stopProfitPrice: String,
        instrumentId: String
    ) {
        try {
            stopProfitPriceTv.text =
                if (stopProfitPrice.isNotEmpty() && stopProfitPrice.toDouble() > 0) {
                    PriceDecimalsUtil.getFormatDecimals(instrumentId, stopProfitPrice)
                } else "--"
        } catch (e: Exception) {
            stopProfitPriceTv.text = stopProfitPrice
        }
    }

    //止损触发价格
    private fun setStopLossPrice(
        stopLossPriceTv: TextView,
        stopLossPrice: String,
        instrumentId: String
    ) {
        // Stop-loss prices follow the take-profit rule: "--" when empty or not positive, and the
        // raw text when unparsable.
        try {
            stopLossPriceTv.text = if (stopLossPrice.isNotEmpty() && stopLossPrice.toDouble() > 0) {
                PriceDecimalsUtil.getFormatDecimals(instrumentId, stopLossPrice)
            } else {
                "--"
            }
        } catch (e: Exception) {
            stopLossPriceTv.text = stopLossPrice
        }
    }

    //全仓-逐仓 杠杆: "1" 全仓, "0" 逐仓
    private fun setLever(leverTv: TextView, isCrossMargin: String, lever: String) {
        // Example: isCrossMargin "1" with lever "20" gives the cross-margin label followed by
        // "20X"; "0" uses the isolated label, and any other value shows nothing.
        leverTv.text = try {
            when (isCrossMargin) {
                "1" -> {
                    (leverTv.resources.getString(R.string.labelCrossMargin) + lever + "X")
                }
                "0" -> {
                    leverTv.resources.getString(R.string.label_position_gradually) + lever + "X"
                }
                else -> ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    //持仓数量
    private fun setPositionNum(positionTv: TextView, position: String) {
        positionTv.text = try {
            // Drops the fraction toward zero, so "12.7" shows "12"; text that is not a number is
            // shown unchanged.
            position.toDouble().toInt().toString()
        } catch (e: java.lang.Exception) {
            position
        }
    }


    //刷新数据和清空数据再刷新数据
    fun setData(result: Vector<TransformPositionBean>) {
        // Copies into the Vector the adapter already holds rather than replacing it. Passing that
        // same Vector, as getData returns it, clears it first, so the list ends up empty.
        this.result.clear()
        this.result.addAll(result)
        // Full refresh: every visible row is rebound and no item animations run.
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing Vector, so any change a caller makes to it alters the adapter's
     * data without a notify call.
     */
    fun getData() = result

    /**
     * 设置按钮回调
     */
    fun setCallBack(
        stopPriceBtn: (TransformPositionBean) -> Unit,
        shareBtn: (TransformPositionBean, String) -> Unit,
        forceClosePriceBtn: (TransformPositionBean) -> Unit,
        stopProfitBtn: (TransformPositionBean) -> Unit,
        closePositionBtn: (TransformPositionBean) -> Unit,
        itemOrderLeverageClick: (TransformPositionBean) -> Unit,
        itemStopProfitSeting: (TransformPositionBean) -> Unit,
        itemStopLossSeting: (TransformPositionBean) -> Unit

    ) {
        // Assigns all eight callbacks at once; no other method sets any of them except shareBtn,
        // which is internal and can also be assigned directly.
        this.stopPriceBtn = stopPriceBtn
        this.shareBtn = shareBtn
        this.forceClosePriceBtn = forceClosePriceBtn
        this.stopProfitBtn = stopProfitBtn
        this.closePositionBtn = closePositionBtn
        this.itemOrderLeverageClick = itemOrderLeverageClick
        this.itemStopProfitSeting = itemStopProfitSeting
        this.itemStopLossSeting = itemStopLossSeting
    }

    //通过strings.xml获取字符串label
    private fun getString(resId: Int): String {
        // Resolves strings through the application instance rather than a view's context.
        return NgdesApplication.instance.resources.getString(resId)
    }

    //通过strings.xml获取带格式参数的字符串label
    private fun getString(resId: Int, vararg args: Any): String {
        // Fills the format arguments of the string resource, such as the order count in the
        // stop-profit label.
        return NgdesApplication.instance.resources.getString(resId, *args)
    }

    /**
     * Looks up each row view once when the holder is created, so binding never repeats the
     * findViewById calls.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val perpetual_item_title_name: TextView =
            view.findViewById(R.id.perpetual_item_title_name)//名字
        val perpetual_item_title_position_type: TextView =
            view.findViewById(R.id.perpetual_item_title_position_type)//持仓-类型和仓位-例如：全仓20X
        val perpetual_item_position_num: TextView =
            view.findViewById(R.id.perpetual_item_position_num)//持仓数量
        val perpetual_item_average_opening_price: TextView =
            view.findViewById(R.id.perpetual_item_average_opening_price)//开仓均价
        val perpetual_item_rate_of_return: TextView =
            view.findViewById(R.id.perpetual_item_rate_of_return)//账户ROE-percentage
        val perpetual_item_accountgl: TextView =
            view.findViewById(R.id.perpetual_item_accountgl)//账户盈亏
        val perpetual_item_forceClosePrice: TextView =
            view.findViewById(R.id.perpetual_item_forceClosePrice)//强平价格
        val perpetual_item_margin: TextView =
            view.findViewById(R.id.perpetual_item_margin)//保证金

        val perpetual_item_stop_price_profit_btn: TextView =
            view.findViewById(R.id.perpetual_item_stop_price_profit_btn)//止盈止损
        val perpetual_item_stop_profit_btn: TextView =
            view.findViewById(R.id.perpetual_item_stop_profit_btn)
        val perpetual_item_close_a_position_btn: TextView =
            view.findViewById(R.id.perpetual_item_close_a_position_btn)//平仓

        val perpetual_item_title_share_btn: LinearLayout =
            view.findViewById(R.id.perpetual_item_title_share_btn)//分享
        val perpetual_item_title_position_lever_layout: LinearLayout =
            view.findViewById(R.id.perpetual_item_title_position_lever_layout)//仓位ic

        val perpetual_item_forceClosePrice_btn: LinearLayout =
            view.findViewById(R.id.perpetual_item_forceClosePrice_btn)//强平显示layout
        val perpetual_item_forceClosePrice_btn_layout: LinearLayout =
            view.findViewById(R.id.perpetual_item_forceClosePrice_btn_layout)//强平显时layout

        val perpetual_item_title_position_icon: ImageView =
            view.findViewById(R.id.perpetual_item_title_position_icon)//仓位edit ic
        val perpetual_item_title_share: ImageView =
            view.findViewById(R.id.perpetual_item_title_share)//分享ic

        /**
         * Bound to the profit_and_loss_history_item_title_layout id; bind uses it to paint the
         * title bar green or red.
         */
        val perpetual_item_title_layout: LinearLayout =
            view.findViewById(R.id.profit_and_loss_history_item_title_layout)
        // 止盈设置
        val perpetual_item_stop_profit_seting_layout =
            view.findViewById<LinearLayout>(R.id.perpetual_item_stop_profit_seting_layout)
        // 止损设置
        val perpetual_item_stop_loss_seting_layout =
            view.findViewById<LinearLayout>(R.id.perpetual_item_stop_loss_seting_layout)
        // 止盈触发价
        val perpetual_item_profit_queue_first_price =
            view.findViewById<TextView>(R.id.perpetual_item_profit_queue_first_price)
        // 止盈订单张数
        val perpetual_item_stop_profit_order_num =
            view.findViewById<TextView>(R.id.perpetual_item_stop_profit_order_num)
        // 止损触发价
        val perpetual_item_loss_queue_first_price =
            view.findViewById<TextView>(R.id.perpetual_item_loss_queue_first_price)
        // 止损订单张数
        val perpetual_item_loss_profit_order_num =
            view.findViewById<TextView>(R.id.perpetual_item_loss_profit_order_num)

    }
}
