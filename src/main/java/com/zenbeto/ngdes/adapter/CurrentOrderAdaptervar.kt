/*
 * Shows the current orders as rows of item_current_order, with one ViewHolder per row that caches
 * its views. The adapter keeps a single mutable list, result. setData refills that list and
 * redraws every row. onBindViewHolder reads the order at a position, colours the header by
 * direction, formats the prices, and wires the revoke tap to foo with that order. Any exception
 * thrown during binding is swallowed, so a bad row is left partly filled.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.TransformCurrentOrderBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import java.text.SimpleDateFormat
import java.util.Date
import timber.log.Timber

/**
 * result is held by reference, and setData clears and refills it, so the list passed in here
 * changes too. foo receives the order whose revoke button was tapped.
 */
class CurrentOrderAdaptervar(val result: ArrayList<TransformCurrentOrderBean>, val foo: (TransformCurrentOrderBean) -> Unit) :
        RecyclerView.Adapter<CurrentOrderAdaptervar.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_current_order, parent, false)
        )
        return holder
    }

    override fun getItemCount(): Int {
        return result.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = result[position]
        try {
            holder.perpetual_entrust_item_title_name.run {
                // The background goes on title_name, the colour goes on title_type, and text goes
                // on title_name as the run receiver. Direction "0" gives green and colorPositive.
                // Any other value, including an empty one, gives red and colorNegative.
                when (item.direction) {
                    "0" -> {
                        holder.perpetual_entrust_item_title_name.setBackgroundResource(R.mipmap.btn_background_green)
                        holder.perpetual_entrust_item_title_type.setTextColor(holder.view.resources.getColor(R.color.colorPositive))
                        text = " ${item.orderTypeName} "
                    }
                    else -> {
                        holder.perpetual_entrust_item_title_name.setBackgroundResource(R.mipmap.btn_background_red)
                        holder.perpetual_entrust_item_title_type.setTextColor(holder.view.resources.getColor(R.color.colorNegative))
                        text = " ${item.orderTypeName} "
                    }
                }
            }

            // Cuts the id just after the first "USDT", e.g. "BTCUSDT-PERP" gives "BTCUSDT".
            // Without "USDT", the whole id shows.
            try {
                holder.perpetual_entrust_item_title_type.text =
                        if (item.instrumentId.contains("USDT")) item.instrumentId.substring(0, item.instrumentId.indexOf("USDT") + 4) else item.instrumentId
            } catch (e: java.lang.Exception) {
            }

            var stopProfitPrice = "--"
            var stopLossPrice = "--"
            try {
                if (item.stopProfitPrice.toDouble() != 0.0) {
                    stopProfitPrice =
                            PriceDecimalsUtil.getFormatDecimals(item.instrumentId, item.stopProfitPrice)
                }

            } catch (e: Exception) {
                stopProfitPrice = item.stopProfitPrice
            }
            try {
                if (item.stopLossPrice.toDouble() != 0.0) {
                    stopLossPrice =
                            PriceDecimalsUtil.getFormatDecimals(item.instrumentId, item.stopLossPrice)
                }

            } catch (e: Exception) {
                stopLossPrice = item.stopLossPrice
            }
            // Shows profit and loss joined by a slash, for example "--/--" when neither price is
            // set.
            holder.perpetual_entrust_item_stop_profit_and_stop_loss.text = "$stopProfitPrice" + "/" + "$stopLossPrice"

            // If strToNum throws on limitPrice, the cell shows the market-price label in place of
            // a number.
            holder.perpetual_entrust_item_commission_price.text = try {
                PriceDecimalsUtil.strToNum(item.limitPrice)
            } catch (e: Exception) {
                holder.perpetual_entrust_item_commission_price.resources.getString(R.string.labe_market_price)
            }

            holder.perpetual_entrust_item_commission_num.text = item.orderVolume
            holder.perpetual_entrust_item_num_of_transactions.text = item.tradeVolume

            // Only orderPriceType "2" gets the limit label, and every other value gets the market
            // label.
            holder.perpetual_entrust_item_order_type.text =
                    holder.perpetual_entrust_item_order_type.resources.getString(
                            if (item.orderPriceType == "2") {
                                R.string.labelLimitOrder
                            } else {
                                R.string.label_market_order
                            }
                    )

            // The listener is rebound on each bind, so a recycled holder calls foo with the
            // current row's order and not one it showed before.
            holder.perpetual_entrust_item_revoke_btn.onTap {
                foo(item)
            }

            // createTime is epoch milliseconds as a string; a non-numeric value throws into the
            // outer catch, after the revoke tap above is bound to this row's order.
            holder.perpetual_entrust_item_title_time.text = stampToDate(item.createTime,"MM/dd HH:mm:ss")
        } catch (e: Exception) {
            // Binding stops at the first exception. Fields set before it keep their new values,
            // and later ones keep whatever the recycled holder last showed.
            Timber.d("")
        }

    }

    /**
     * Clears before adding, then redraws all rows, because no per-item change is computed.
     */
    fun setData(result: List<TransformCurrentOrderBean>) {
        this.result.clear()
        this.result.addAll(result)
        this.notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getData(): List<TransformCurrentOrderBean> = result

    /**
     * 时间戳格式化
     */
    fun stampToDate(time: String, pattern: String): String {
        // A new formatter is built for each call, using the default locale and time zone. For
        // example, time "0" with "MM/dd HH:mm:ss" gives "01/01 00:00:00" in UTC. A non-numeric
        // time makes toLong throw NumberFormatException.
        val format = SimpleDateFormat(pattern)
        val lt = time.toLong()
        return format.format(Date(lt))
    }

    /**
     * Looks up each view once when the holder is created, so binding only sets values.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val perpetual_entrust_item_title_name: TextView =
                view.findViewById(R.id.perpetual_entrust_item_title_name)
        val perpetual_entrust_item_title_type: TextView =
                view.findViewById(R.id.perpetual_entrust_item_title_type)
        val perpetual_entrust_item_title_time: TextView =
                view.findViewById(R.id.perpetual_entrust_item_title_time)
        val perpetual_entrust_item_revoke_btn: TextView =
                view.findViewById(R.id.perpetual_entrust_item_revoke_btn)

        val perpetual_entrust_item_commission_price: TextView =
                view.findViewById(R.id.perpetual_entrust_item_commission_price)
        val perpetual_entrust_item_commission_num: TextView =
                view.findViewById(R.id.perpetual_entrust_item_commission_num)
        val perpetual_entrust_item_num_of_transactions: TextView =
                view.findViewById(R.id.perpetual_entrust_item_num_of_transactions)

        val perpetual_entrust_item_stop_profit_and_stop_loss: TextView =
                view.findViewById(R.id.perpetual_entrust_item_stop_profit_and_stop_loss)
        val perpetual_entrust_item_order_type: TextView =
                view.findViewById(R.id.perpetual_entrust_item_order_type)
    }
}
