/*
 * Shows a list of stop orders in the current-order row layout and hands an order to a callback
 * when its revoke button is tapped. The list given to the constructor stays the backing list:
 * setData refills it in place and refreshes every row, and getData returns that same object.
 * onCreateViewHolder inflates each row and hides its bottom section, ViewHolder looks up the row's
 * text views once, and onBindViewHolder fills them from the order at the bound position.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.ourbit.market.v3.proto.MarketProto

import java.text.SimpleDateFormat
import java.util.Date

/**
 * result is read by getItemCount and onBindViewHolder and refilled by setData; foo receives the
 * order whose revoke button was tapped.
 */
class StopProfitAndStopLossAdapter(val result: ArrayList<MarketProto.StopOrder>, val foo: (MarketProto.StopOrder) -> Unit) :
    RecyclerView.Adapter<StopProfitAndStopLossAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_current_order, parent, false)
        // The bottom section is hidden once per inflated view and binding never changes its
        // visibility, so recycled rows keep it hidden.
        view.findViewById<LinearLayout>(R.id.perpetual_entrust_item_stop_profit_and_stop_bottom_layout).visibility = View.GONE
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return result.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentOrder = result[position]
        // An exception at any step below ends binding for this row; the empty catch keeps it from
        // reaching RecyclerView.
        try {
            // Only "0" (green background, positive colour) and "1" (red background, negative
            // colour) are styled; any other value leaves whatever styles the recycled view already
            // had.
            when (currentOrder.direction) {
                "0" -> {
                    holder.perpetual_entrust_item_title_name.setBackgroundResource(R.mipmap.btn_background_green)
                    holder.perpetual_entrust_item_title_type.setTextColor(holder.view.getResources().getColor(R.color.colorPositive))
                }
                "1" -> {
                    holder.perpetual_entrust_item_title_name.setBackgroundResource(R.mipmap.btn_background_red)
                    holder.perpetual_entrust_item_title_type.setTextColor(holder.view.getResources().getColor(R.color.colorNegative))
                }
            }
            // A non-empty name gets one space on each side, so "Limit" shows as " Limit "; null or
            // empty shows an empty label.
            holder.perpetual_entrust_item_title_name.setText(
                if (currentOrder.orderTypeName.isNullOrEmpty()) "" else " ${currentOrder.orderTypeName} "
            )
            currentOrder.instrumentId?.let {
                // Keeps the id up to and including "USDT", so "BTCUSDT_PERP" shows as "BTCUSDT".
                // Without "USDT", the whole id is shown.
                val usdtIndex = it.indexOf("USDT")
                holder.perpetual_entrust_item_title_type.setText(if (usdtIndex < 0) it else it.substring(0, usdtIndex+4))
            }
            holder.perpetual_entrust_item_title_time.setText(currentOrder.orderTime)
            holder.perpetual_entrust_item_commission_price_name.setText(getString(holder.view, R.string.label_trigger_price1))
            holder.perpetual_entrust_item_commission_price.setText(
                currentOrder.stopPrice.toString().let {
                    try{ // falls back to the raw price when formatting fails
                        PriceDecimalsUtil.getFormatDecimals(currentOrder.instrumentId, it)
                    }catch (e:Exception){ it }
                }
            )
            holder.perpetual_entrust_item_commission_num_name.setText(getString(holder.view, R.string.labe_market_price))
            holder.perpetual_entrust_item_commission_num.setText(currentOrder.triggerVolume.toString())
            // Only triggerOrderType 1 is labelled as stop-profit; 0 and every other value get the
            // stop-loss label.
            val nameStr = getString(
                holder.view,
                if (currentOrder.triggerOrderType == 1) R.string.label_stop_profit_order else R.string.label_stop_loss_order
            )
            holder.perpetual_entrust_item_num_of_transactions_name.setText(getString(holder.view, R.string.label_order_type))
            holder.perpetual_entrust_item_num_of_transactions.setText(nameStr)

            // Set on each bind with the order at this position, which is what foo receives on a
            // tap.
            holder.perpetual_entrust_item_revoke_btn.onTap{foo(currentOrder)}
        }catch (e:Exception){}
    }

    private fun getString(view:View, id:Int): String{
        val name = view.resources.getString(id)
        return name
    }

    /**
     * The list is cleared before copying, so passing the list returned by getData leaves the
     * adapter with no items.
     */
    fun setData(result: List<MarketProto.StopOrder>) {
        this.result.clear()
        this.result.addAll(result)
        // Every row is rebound, since no per-item change is reported.
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so changes made through it show only after a notify call.
     */
    fun getData(): ArrayList<MarketProto.StopOrder>{
        return result
    }

    /**
     * 时间戳转换为时间
     */
    fun stampToDate(time: String, pattern: String): String {
        // SimpleDateFormat uses the default locale and time zone, so the same stamp can format
        // differently across devices.
        val simpleDateFormat = SimpleDateFormat(pattern)
        // time must be a decimal count of epoch milliseconds; a non-numeric string throws
        // NumberFormatException. For example, "0" with pattern "yyyy-MM-dd" gives "1970-01-01"
        // when the time zone is UTC.
        val lt = time.toLong()
        val date = Date(lt)
        val res = simpleDateFormat.format(date)
        return res
    }

    /**
     * Each view is looked up once here, so binding a recycled row reuses these references instead
     * of searching the view tree again.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val perpetual_entrust_item_title_name: TextView
        val perpetual_entrust_item_title_type: TextView
        val perpetual_entrust_item_commission_num_name: TextView
        val perpetual_entrust_item_commission_price_name: TextView
        val perpetual_entrust_item_num_of_transactions_name: TextView
        val perpetual_entrust_item_title_time: TextView
        val perpetual_entrust_item_revoke_btn: TextView
        val perpetual_entrust_item_commission_price: TextView
        val perpetual_entrust_item_commission_num: TextView
        val perpetual_entrust_item_num_of_transactions: TextView

        init {
            perpetual_entrust_item_title_name =
                view.findViewById(R.id.perpetual_entrust_item_title_name)
            perpetual_entrust_item_title_type =
                view.findViewById(R.id.perpetual_entrust_item_title_type)
            perpetual_entrust_item_commission_num_name =
                view.findViewById(R.id.perpetual_entrust_item_commission_num_name)
            perpetual_entrust_item_commission_price_name =
                view.findViewById(R.id.perpetual_entrust_item_commission_price_name)
            perpetual_entrust_item_num_of_transactions_name =
                view.findViewById(R.id.perpetual_entrust_item_num_of_transactions_name)
            perpetual_entrust_item_title_time =
                view.findViewById(R.id.perpetual_entrust_item_title_time)
            perpetual_entrust_item_revoke_btn =
                view.findViewById(R.id.perpetual_entrust_item_revoke_btn)
            perpetual_entrust_item_commission_price =
                view.findViewById(R.id.perpetual_entrust_item_commission_price)
            perpetual_entrust_item_commission_num =
                view.findViewById(R.id.perpetual_entrust_item_commission_num)
            perpetual_entrust_item_num_of_transactions =
                view.findViewById(R.id.perpetual_entrust_item_num_of_transactions)
        }
    }
}
