/*
 * Turns a list of finished orders into RecyclerView rows, where each row shows the instrument,
 * side, prices, volumes, fee, profit and status of one HistoryOrderBean. setData fills or extends
 * the one shared list and redraws everything, and onBindViewHolder reads an item from that list.
 * The binder picks a display branch from the order's direction and offset flag, then hands the
 * field formatting to the private helpers, which show "--" or a localized label for missing or
 * unreadable values. Taps on a row, on the forced-close price button and on the share area go to
 * the callbacks passed into the constructor, each receiving the bound order.
 */
package com.zenbeto.ngdes.adapter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.HistoryOrderBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.onClick

import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The list passed in is kept, not copied: setData clears and appends to this same ArrayList, so
 * the caller's list changes too. Each callback receives the HistoryOrderBean of the row that was
 * tapped.
 */
class HistoryEntrustAdapter(
    private val list: ArrayList<HistoryOrderBean>,
    val onItemClickListener: ((HistoryOrderBean) -> Unit),
    val tipsCommissionPrice: ((HistoryOrderBean) -> Unit),
    val tipsAveragePrice: ((HistoryOrderBean) -> Unit),
    val share: ((HistoryOrderBean) -> Unit)
) : RecyclerView.Adapter<HistoryEntrustAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_entrust, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every view a branch below does not set keeps the text, colour or visibility it had for the
     * item this recycled holder showed before. An exception anywhere stops binding at that point
     * and is swallowed by the outer catch.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Guards against a position beyond the current list, which leaves the row unchanged.
            if (position < list.size) {
                val itemInfo = list[position]
                holder.history_entrust_item_title_type.text = itemInfo.instrumentId.replace("PERP", "")
                // A trigger direction of "1" or "2" marks the order as a trigger order, and
                // getCommissionPrice then shows the market-price label in place of a price.
                val isTrigger = itemInfo.triggerDirection.isNullOrEmpty().not() && (itemInfo.triggerDirection == "1" || itemInfo.triggerDirection == "2")
                holder.history_entrust_item_commission_price_btn.setOnClickListener(null)
                // A null listener does not reset clickability, so it is turned off separately
                // before a forced-close branch may set a handler again.
                holder.history_entrust_item_commission_price_btn.isClickable = false
                // The key joins direction and combOffsetFlag, so direction "1" with flag "2" gives
                // "12". The branch returns the profit text: "--" for opening orders, closeProfit
                // to four decimals for closing and forced orders, and "" for any other pair, which
                // also leaves the title, prices and icons as they were.
                val closeProfit = when (itemInfo.direction + itemInfo.combOffsetFlag) {
                    "00" -> {
                        //买入开多
                        setTriggerPriceAndName(1, holder.history_entrust_item_trigger_price, holder.history_entrust_item_trigger_price_name, itemInfo)
                        // Passing false selects the green background and colorPositive for the
                        // buy-side branches starting with "0".
                        setTextAndIconColor(
                            false,
                            " ${holder.view.resources.getString(R.string.label_buy_open_in)} ",
                            holder.history_entrust_item_title_name,
                            holder.history_entrust_item_title_type,
                            holder.perpetual_entrust_item_share_icon,
                            holder.perpetual_entrust_item_share_tv
                        )
                        holder.history_entrust_item_average_price_name.text = holder.view.resources.getString(R.string.label_average_transaction_price)
                        holder.history_entrust_item_commission_price_name.text = holder.view.resources.getString(R.string.label_entrusted_price)
                        // isForce is passed as true here, so the price comes from orderPriceType
                        // and limitPrice; only the forced-close branches pass false.
                        holder.history_entrust_item_commission_price.text = getCommissionPrice(isTrigger, holder.history_entrust_item_commission_price.resources, itemInfo.orderPriceType, itemInfo.limitPrice, true, itemInfo.forceClosePrice)
                        // The average price shown is currentPrice, formatted to the item's
                        // priceDecimals.
                        setAveragePrice(holder.history_entrust_item_average_price, itemInfo)
                        // Both info icons are hidden for normal orders; only the forced branches
                        // show the commission-price icon.
                        holder.history_entrust_item_commission_price_icon.visibility = View.GONE
                        holder.history_entrust_item_average_price_icon.visibility = View.GONE
                        "--"
                    }
                    "01" -> {
                        //买入平多
                        setTriggerPriceAndName(2, holder.history_entrust_item_trigger_price, holder.history_entrust_item_trigger_price_name, itemInfo)
                        setTextAndIconColor(
                            false,
                            " ${holder.view.resources.getString(R.string.label_buy_close_in)} ",
                            holder.history_entrust_item_title_name,
                            holder.history_entrust_item_title_type,
                            holder.perpetual_entrust_item_share_icon,
                            holder.perpetual_entrust_item_share_tv
                        )
                        holder.history_entrust_item_average_price_name.text = holder.view.resources.getString(R.string.label_average_transaction_price)
                        holder.history_entrust_item_commission_price_name.text = holder.view.resources.getString(R.string.label_entrusted_price)
                        holder.history_entrust_item_commission_price.text = getCommissionPrice(isTrigger, holder.history_entrust_item_commission_price.resources, itemInfo.orderPriceType, itemInfo.limitPrice, true, itemInfo.forceClosePrice)
                        // Only closing and forced orders carry a realized profit, formatted to
                        // four decimals.
                        val closeProfitText = itemInfo.closeProfit.formatDecimalNoComma(4)
                        setAveragePrice(holder.history_entrust_item_average_price, itemInfo)
                        holder.history_entrust_item_commission_price_icon.visibility = View.GONE
                        holder.history_entrust_item_average_price_icon.visibility = View.GONE
                        closeProfitText
                    }
                    "02" -> {
                        //买入强平
                        setTriggerPriceAndName(2, holder.history_entrust_item_trigger_price, holder.history_entrust_item_trigger_price_name, itemInfo)
                        setTextAndIconColor(
                            false,
                            " ${holder.view.resources.getString(R.string.label_force_close_sell)} ",
                            holder.history_entrust_item_title_name,
                            holder.history_entrust_item_title_type,
                            holder.perpetual_entrust_item_share_icon,
                            holder.perpetual_entrust_item_share_tv
                        )
                        holder.history_entrust_item_average_price_name.text = holder.view.resources.getString(R.string.label_average_transaction_price)
                        // For forced closes, the commission field is relabelled and shows the
                        // force-close price instead of the entrusted price.
                        holder.history_entrust_item_commission_price_name.text = holder.view.resources.getString(R.string.label_force_closea_position)
                        // With isForce false, getCommissionPrice returns forceClosePrice, or the
                        // automatic-deal label when that is empty. The result is then passed
                        // through PriceDecimalsUtil.getFormatDecimals keyed by instrumentId.
                        holder.history_entrust_item_commission_price.text = PriceDecimalsUtil.getFormatDecimals(itemInfo.instrumentId, getCommissionPrice(isTrigger, holder.history_entrust_item_commission_price.resources, itemInfo.orderPriceType, itemInfo.limitPrice, false, itemInfo.forceClosePrice))
                        val closeProfitText = itemInfo.closeProfit.formatDecimalNoComma(4)
                        // Passing null makes setAveragePrice show "--" for forced closes.
                        setAveragePrice(holder.history_entrust_item_average_price, null)
                        // The visible icon marks the price button that opens the
                        // tipsCommissionPrice callback.
                        holder.history_entrust_item_commission_price_icon.visibility = View.VISIBLE
                        holder.history_entrust_item_average_price_icon.visibility = View.GONE
                        // Only the forced-close branches set this handler. It is cleared before
                        // the branches, so other orders never keep it.
                        holder.history_entrust_item_commission_price_btn.onClick {
                            tipsCommissionPrice(itemInfo)
                        }
                        closeProfitText
                    }
                    "10" -> {
                        //卖出开空
                        setTriggerPriceAndName(1, holder.history_entrust_item_trigger_price, holder.history_entrust_item_trigger_price_name, itemInfo)
                        // Passing true selects the red background and colorNegative for the
                        // sell-side branches starting with "1".
                        setTextAndIconColor(
                            true,
                            " ${holder.view.resources.getString(R.string.label_sell_open_out)} ",
                            holder.history_entrust_item_title_name,
                            holder.history_entrust_item_title_type,
                            holder.perpetual_entrust_item_share_icon,
                            holder.perpetual_entrust_item_share_tv
                        )
                        holder.history_entrust_item_average_price_name.text = holder.view.resources.getString(R.string.label_average_transaction_price)
                        holder.history_entrust_item_commission_price_name.text = holder.view.resources.getString(R.string.label_entrusted_price)
                        holder.history_entrust_item_commission_price.text = getCommissionPrice(isTrigger, holder.history_entrust_item_commission_price.resources, itemInfo.orderPriceType, itemInfo.limitPrice, true, itemInfo.forceClosePrice)
                        setAveragePrice(holder.history_entrust_item_average_price, itemInfo)
                        holder.history_entrust_item_commission_price_icon.visibility = View.GONE
                        holder.history_entrust_item_average_price_icon.visibility = View.GONE
                        "--"
                    }
                    "11" -> {
                        //卖出平空
                        setTriggerPriceAndName(2, holder.history_entrust_item_trigger_price, holder.history_entrust_item_trigger_price_name, itemInfo)
                        setTextAndIconColor(
                            true,
                            " ${holder.view.resources.getString(R.string.label_sell_close_out)} ",
                            holder.history_entrust_item_title_name,
                            holder.history_entrust_item_title_type,
                            holder.perpetual_entrust_item_share_icon,
                            holder.perpetual_entrust_item_share_tv
                        )
                        holder.history_entrust_item_average_price_name.text = holder.view.resources.getString(R.string.label_average_transaction_price)
                        holder.history_entrust_item_commission_price_name.text = holder.view.resources.getString(R.string.label_entrusted_price)
                        holder.history_entrust_item_commission_price.text = getCommissionPrice(isTrigger, holder.history_entrust_item_commission_price.resources, itemInfo.orderPriceType, itemInfo.limitPrice, true, itemInfo.forceClosePrice)
                        val closeProfitText = itemInfo.closeProfit.formatDecimalNoComma(4)
                        setAveragePrice(holder.history_entrust_item_average_price, itemInfo)
                        holder.history_entrust_item_commission_price_icon.visibility = View.GONE
                        holder.history_entrust_item_average_price_icon.visibility = View.GONE
                        closeProfitText
                    }
                    "12" -> {
                        //卖出强平
                        setTriggerPriceAndName(2, holder.history_entrust_item_trigger_price, holder.history_entrust_item_trigger_price_name, itemInfo)
                        setTextAndIconColor(
                            true,
                            " ${holder.view.resources.getString(R.string.label_force_close_buy)} ",
                            holder.history_entrust_item_title_name,
                            holder.history_entrust_item_title_type,
                            holder.perpetual_entrust_item_share_icon,
                            holder.perpetual_entrust_item_share_tv
                        )
                        holder.history_entrust_item_average_price_name.text = holder.view.resources.getString(R.string.label_average_transaction_price)
                        holder.history_entrust_item_commission_price_name.text = holder.view.resources.getString(R.string.label_force_closea_position)
                        holder.view.resources.getString(R.string.label_average_transaction_price)
                        holder.history_entrust_item_commission_price.text = PriceDecimalsUtil.getFormatDecimals(itemInfo.instrumentId, getCommissionPrice(isTrigger, holder.history_entrust_item_commission_price.resources, itemInfo.orderPriceType, itemInfo.limitPrice, false, itemInfo.forceClosePrice))
                        val closeProfitText = itemInfo.closeProfit.formatDecimalNoComma(4)
                        holder.history_entrust_item_commission_price_icon.visibility = View.VISIBLE
                        holder.history_entrust_item_average_price_icon.visibility = View.GONE
                        // Average price shows "--" here, the same as in the buy-side forced
                        // branch.
                        setAveragePrice(holder.history_entrust_item_average_price, null)
                        holder.history_entrust_item_commission_price_btn.onClick {
                            tipsCommissionPrice(itemInfo)
                        }
                        closeProfitText
                    }
                    else -> ""
                }

                // Receives the value of the when above, so an unknown direction and flag pair
                // shows an empty profit.
                holder.perpetual_entrust_item_close_profit_and_loss.text = closeProfit
                // orderTime is read as milliseconds since the epoch. A value that cannot be parsed
                // as a Long shows an empty time.
                holder.history_entrust_item_title_time.text = try {
                    stampToDate(itemInfo.orderTime, "MM/dd HH:mm")
                } catch (e: Exception) {
                    ""
                }
                // Without a trigger direction, the label follows orderPriceType: only "2" gives
                // the limit-order label, and every other code, including unknown ones, gives the
                // market-order label.
                holder.perpetual_entrust_item_order_type.text = if (itemInfo.triggerDirection.isNullOrEmpty()) {
                    when (itemInfo.orderPriceType) {
                        "1" -> {
                            //任意价格
                            holder.view.resources.getString(R.string.label_market_order)
                        }
                        "2" -> {
                            //限价
                            holder.view.resources.getString(R.string.label_limit_order)
                        }
                        "3" -> {
                            holder.view.resources.getString(R.string.label_market_order)
                        }
                        "4" -> {
                            holder.view.resources.getString(R.string.label_market_order)
                        }
                        else -> {
                            holder.view.resources.getString(R.string.label_market_order)
                        }
                    }
                } else {
                    // Any non-empty trigger direction other than "1" gets the stop-loss label,
                    // even values that isTrigger does not accept.
                    if (itemInfo.triggerDirection == "1") {
                        //止盈
                        holder.view.resources.getString(R.string.label_stop_profit_order)
                    } else {
                        //止损
                        holder.view.resources.getString(R.string.label_stop_loss_order)
                    }
                }
                // Volumes are shown as the raw strings from the bean, without formatting.
                holder.history_entrust_item_commission_num.text = itemInfo.volumeTotalOriginal
                holder.history_entrust_item_num_of_transactions.text = itemInfo.volumeTraded
                // A full-width colon joins the localized label and the system order id.
                holder.perpetual_entrust_item_entrustID.text = "${holder.perpetual_entrust_item_entrustID.resources.getString(R.string.label_commission_num)}：${itemInfo.orderSysId}"
                try {
                    // A failure while reading or trimming the status name leaves the previous
                    // status text in place.
                    holder.perpetual_entrust_item_order_state.text = itemInfo.orderStatusName.trim()
                } catch (e: Exception) {
                }
                // The fee is floored to four decimals by getTransfee.
                holder.perpetual_entrust_item_transfee.text = itemInfo.transfee.getTransfee(4)
                // A closeProfit that is empty or not numeric counts as zero. The share button
                // shows only for a nonzero profit on a non-forced order (combOffsetFlag other
                // than "2").
                holder.perpetual_entrust_item_share_layout.visibility = if ((itemInfo.closeProfit.toFloatOrNull() ?: 0F) == 0F || itemInfo.combOffsetFlag == "2") View.GONE else {
                    // The tap handler is set only when the share area becomes visible. Hidden rows
                    // may keep an older handler, but they cannot be tapped.
                    holder.perpetual_entrust_item_share_layout.onTap {
                        share(itemInfo)
                    }
                    View.VISIBLE
                }
                // The whole row forwards taps to onItemClickListener with this item.
                holder.view.onClick {
                    onItemClickListener(itemInfo)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Formats the fee string with formatDecimalNoComma, passing limit and RoundingMode.FLOOR.
     */
    private fun String.getTransfee(limit: Int): String {
        return try {
            val formatText = this.formatDecimalNoComma(limit, RoundingMode.FLOOR)
            // A fee that formats to zero, such as "0.0000", is shown with a leading minus, as
            // "-0.0000".
            if (formatText.toDouble() == 0.0) {
                "-$formatText"
            } else {
                formatText
            }
        } catch (e: Exception) {
            // If formatting or parsing fails, the unformatted input string is shown as it is.
            this
        }
    }

    /**
     * Writes the average price into tv. The forced-close branches pass null to get "--".
     */
    private fun setAveragePrice(tv: TextView, itemInfo: HistoryOrderBean?) {
        tv.text = try {
            when {
                itemInfo == null -> {
                    "--"
                }
                // An empty or null currentPrice is shown as zero, padded to priceDecimals places.
                itemInfo.currentPrice.isNullOrEmpty() -> {
                    "0.00".formatDecimalNoComma(itemInfo.priceDecimals.toInt())
                }
                else -> {
                    // A failure converting priceDecimals or formatting currentPrice falls through
                    // to the catch and shows "--".
                    itemInfo.currentPrice.formatDecimalNoComma(itemInfo.priceDecimals.toInt())
                }
            }
        } catch (e: Exception) {
            "--"
        }
    }

    /**
     * Sets the label and value of the trigger row. type 1 is used by the opening branches and
     * shows a stop-profit/stop-loss pair; any other type shows the single triggerPrice.
     */
    private fun setTriggerPriceAndName(
        type: Int,
        price: TextView,
        name: TextView,
        itemInfo: HistoryOrderBean
    ) {
        when (type) {
            1 -> {
                name.text = price.resources.getString(R.string.label_plan_order)
                // Each half goes through checkIsZero on its own. With no stop-profit price and a
                // stop-loss of 100, the row reads "--/" followed by 100 formatted for the
                // instrument.
                price.text = "${checkIsZero(itemInfo.stopProfitPrice, itemInfo.instrumentId)}/${checkIsZero(itemInfo.stopLossPrice, itemInfo.instrumentId)}"
            }
            else -> {
                name.text = price.resources.getString(R.string.label_trigger_price)
                // Closing and forced orders show the trigger price, or "--" when there is none.
                price.text = checkIsZero(itemInfo.triggerPrice, itemInfo.instrumentId)
            }
        }
    }

    private fun checkIsZero(strNum: String?, instrumentId: String): String {
        return try {
            if (!strNum.isNullOrEmpty() && strNum.toDouble() > 0) PriceDecimalsUtil.getFormatDecimals(instrumentId, strNum) else "--"
        } catch (e: Exception) {
            "--"
        }
    }

    /**
     * The result depends on isTrigger first, then on isForce. In the isForce branch, only type "2"
     * returns limitPrice and every other type gives the market-price label. With isForce false,
     * the result is forceClosePrice, or the automatic-deal label when that is null or empty.
     */
    private fun getCommissionPrice(isTrigger: Boolean, resources: Resources, type: String, limitPrice: String, isForce: Boolean, forceClosePrice: String?): String {
        return if (isTrigger) {
            resources.getString(R.string.labe_market_price)
        } else {
            if (isForce) {
                when (type) {
                    "1" -> {
                        //任意价格
                        resources.getString(R.string.labe_market_price)
                    }
                    "2" -> {
                        //限价
                        limitPrice
                    }
                    "3" -> {
                        resources.getString(R.string.labe_market_price)
                    }
                    "4" -> {
                        resources.getString(R.string.labe_market_price)
                    }
                    "5" -> {
                        resources.getString(R.string.labe_market_price)
                    }
                    else -> {
                        resources.getString(R.string.labe_market_price)
                    }
                }
            } else {
                //强平
                if (forceClosePrice.isNullOrEmpty()) {
                    resources.getString(R.string.label_automatic_deal)
                } else {
                    forceClosePrice
                }
            }
        }
    }

    /**
     * Both colour variants set the same title text and differ only in the backgrounds and text
     * colours of the title and share views.
     */
    private fun setTextAndIconColor(isRed: Boolean, text: String, title_name: TextView, title_type: TextView, share_icon: ImageView, share_tv: TextView) {
        if (isRed) {
            title_name.text = text
            title_name.setBackgroundResource(R.mipmap.btn_background_red)
            title_type.setTextColor(title_type.resources.getColor(R.color.colorNegative))
            share_icon.setBackgroundResource(R.drawable.vector_icon_share_red)
            share_tv.setTextColor(share_tv.resources.getColor(R.color.colorNegative))
        } else {
            title_name.text = text
            title_name.setBackgroundResource(R.mipmap.btn_background_green)
            title_type.setTextColor(title_type.resources.getColor(R.color.colorPositive))
            share_icon.setBackgroundResource(R.drawable.vector_icon_share_green)
            share_tv.setTextColor(share_tv.resources.getColor(R.color.colorPositive))
        }

    }

    /**
     * All child views are looked up once, when the holder is created, so binding does no
     * findViewById calls.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val history_entrust_item_title_name = view.findViewById<TextView>(R.id.history_entrust_item_title_name) //类型
        val perpetual_entrust_item_close_profit_and_loss = view.findViewById<TextView>(R.id.perpetual_entrust_item_close_profit_and_loss) //平仓盈亏
        val perpetual_entrust_item_transfee = view.findViewById<TextView>(R.id.perpetual_entrust_item_transfee) //手续费
        val history_entrust_item_title_type = view.findViewById<TextView>(R.id.history_entrust_item_title_type) //合约名称
        val history_entrust_item_title_time = view.findViewById<TextView>(R.id.history_entrust_item_title_time) //委托时间
        val perpetual_entrust_item_order_state = view.findViewById<TextView>(R.id.perpetual_entrust_item_order_state) //订单状态
        val history_entrust_item_commission_price_name = view.findViewById<TextView>(R.id.history_entrust_item_commission_price_name) //委托价格
        val history_entrust_item_commission_price_btn = view.findViewById<LinearLayout>(R.id.history_entrust_item_commission_price_btn) //委托价格按钮
        val history_entrust_item_commission_price_icon = view.findViewById<ImageView>(R.id.history_entrust_item_commission_price_icon) //委托价格图标
        val history_entrust_item_average_price_icon = view.findViewById<ImageView>(R.id.history_entrust_item_average_price_icon) //平均成交价格图标
        val history_entrust_item_commission_price = view.findViewById<TextView>(R.id.history_entrust_item_commission_price) //委托价格价格
        val history_entrust_item_commission_num = view.findViewById<TextView>(R.id.history_entrust_item_commission_num) //委托数量数量
        val history_entrust_item_num_of_transactions = view.findViewById<TextView>(R.id.history_entrust_item_num_of_transactions) //成交数量
        val history_entrust_item_average_price_name = view.findViewById<TextView>(R.id.history_entrust_item_average_price_name) //平均成交价格
        val history_entrust_item_average_price = view.findViewById<TextView>(R.id.history_entrust_item_average_price) //平均成交价格
        val history_entrust_item_trigger_price_name = view.findViewById<TextView>(R.id.history_entrust_item_trigger_price_name) //触发价格
        val history_entrust_item_trigger_price = view.findViewById<TextView>(R.id.history_entrust_item_trigger_price) //触发价格
        val perpetual_entrust_item_order_type = view.findViewById<TextView>(R.id.perpetual_entrust_item_order_type) //委托方式
        val perpetual_entrust_item_entrustID = view.findViewById<TextView>(R.id.perpetual_entrust_item_entrustID) //委托号
        val perpetual_entrust_item_share_layout = view.findViewById<LinearLayout>(R.id.perpetual_entrust_item_share_layout) //分享布局
        val perpetual_entrust_item_share_icon = view.findViewById<ImageView>(R.id.perpetual_entrust_item_share_icon) //分享图片
        val perpetual_entrust_item_share_tv = view.findViewById<TextView>(R.id.perpetual_entrust_item_share_tv) //分享文字
        val history_entrust_item_average_price_layout = view.findViewById<LinearLayout>(R.id.history_entrust_item_average_price_layout) //平均成交价格布局
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it reach the screen only
     * after a notify call.
     */
    fun getData(): ArrayList<HistoryOrderBean> = list

    /**
     * pageNum 1 starts over by clearing the list. Any other page number appends the new items
     * after the existing ones.
     */
    fun setData(list: ArrayList<HistoryOrderBean>, pageNum: Int) {
        if (pageNum == 1) {
            this.list.clear()
        }
        this.list.addAll(list)
        // A full redraw follows both the replace and the append, since no range-based notify is
        // used.
        notifyDataSetChanged()
    }

    /**
     * The pattern is applied in the device's default locale and time zone. A time that is not a
     * whole number makes toLong throw, and the caller turns that into empty text.
     */
    fun stampToDate(time: String, pattern: String): String {
        val simpleDateFormat = SimpleDateFormat(pattern)
        val lt = time.toLong()
        val date = Date(lt)
        return simpleDateFormat.format(date)
    }
}
