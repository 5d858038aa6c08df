/*
 * Shows a chooser list of markets, one row per TransformMarketBean, with a check box, name, price
 * and percentage change. Data arrives through setDatas, which swaps the Vector's contents under a
 * lock on the adapter and redraws every row. At bind time the selected market is taken from
 * GlobalValue.selectMarketId, which also updates selectedPosition. A row tap instead rewrites the
 * beans' select flags and hands the bean and its position to onClicked. Text colors come from ids
 * that setColor assigns, so setColor must run before rows bind.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.views.TextViewTypeface
import java.util.ArrayList
import java.util.HashMap
import java.util.Vector

class FutureChooserAdapterNew2(val onClicked: (TransformMarketBean, Int) -> Unit) : RecyclerView.Adapter<FutureChooserAdapterNew2.ViewHolder>()  {

    /**
     * Starts at 0. It is rewritten both when a row matching GlobalValue.selectMarketId binds and
     * when a row is tapped.
     */
    var selectedPosition: Int = 0
    var marketResponse: Vector<TransformMarketBean> = Vector<TransformMarketBean>()
    val  lastPrices: HashMap<Int,String> = HashMap()
    /**
     * Color resource ids that stay 0 until setColor assigns them.
     */
    var marketTextSelectColorId: Int = 0
    var marketTextDefaultColorId: Int = 0
    var priceColorId: Int = 0

    override fun getItemCount(): Int = marketResponse.size

    /**
     * Copies responseMarket's elements into the adapter's own Vector. Later changes to the passed
     * list do not show until setDatas is called again.
     */
    fun setDatas(responseMarket: ArrayList<TransformMarketBean>) {
        return mSynchronized{
            marketResponse.clear()
            marketResponse.addAll(responseMarket)
            notifyDataSetChanged()
        }
    }

    /**
     * Runs foo while holding this adapter's monitor, so concurrent setDatas calls cannot
     * interleave their clear and addAll steps.
     */
    private fun mSynchronized(foo: () -> Unit) {
        synchronized(this) {
            foo()
        }
    }

    /**
     * Returns the live Vector rather than a copy, so changes made through it change what the
     * adapter shows.
     */
    fun getDatas(): Vector<TransformMarketBean> {
        return marketResponse
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val sidebar_item_check_box: CheckBox = view.findViewById(R.id.sidebar_item_check_box)
        val sidebar_item_name: TextView = view.findViewById(R.id.sidebar_item_name)
        val sidebar_item_price: TextView = view.findViewById<TextViewTypeface>(R.id.sidebar_item_price)
        val sidebar_item_percentage: TextView = view.findViewById<TextViewTypeface>(R.id.sidebar_item_percentage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_choose_future, parent, false)
        return ViewHolder(view)
    }

    /**
     * The selected text stays blue in both modes. Default text and zero values use the night white
     * color at night and black by day.
     */
    fun setColor(isNight:Boolean){
        if (isNight){
            marketTextSelectColorId = R.color.colorBlue
            marketTextDefaultColorId = R.color.night_text_white_color
            priceColorId = R.color.night_text_white_color
        }else{
            marketTextSelectColorId = R.color.colorBlue
            marketTextDefaultColorId = R.color.colorBlack
            priceColorId = R.color.colorBlack
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = marketResponse[position]
        var marketName = item.marketId?:""
        // Ids containing "PERP" show with every occurrence removed; other ids show as they are. For
        // example, "BTCPERP" shows "BTC".
        if (marketName.contains("PERP")) {
            holder.sidebar_item_name.text = marketName.replace("PERP", "")
        } else {
            holder.sidebar_item_name.text = marketName
        }
        // A row counts as selected when its marketId equals GlobalValue.selectMarketId; two null
        // ids also match.
        holder.sidebar_item_check_box.isChecked = (GlobalValue.selectMarketId == item.marketId)
        holder.sidebar_item_name.setTextColor(
            if (GlobalValue.selectMarketId == item.marketId) {
                selectedPosition = position
                holder.sidebar_item_name.context.resources.getColor(marketTextSelectColorId)
            } else {
                holder.sidebar_item_name.context.resources.getColor(marketTextDefaultColorId)
            }
        )
        // The rate picks both the text and the color. A null rate is treated as "0.00". For
        // example, "-1.2" shows "-1.2%" in the negative color, "0.00" shows "0.00%" in
        // priceColorId, and "3.5" shows "+3.5%" in the positive color.
        textColor(holder.sidebar_item_percentage, try {
            val  rate = item.rate?:"0.00"
            if (rate.toDouble()<0){
                holder.sidebar_item_percentage.text = "${rate}%"
                R.color.colorNegative
            }else if(rate.toDouble()==0.0){
                holder.sidebar_item_percentage.text = "${rate}%"
                priceColorId
            }else{
                holder.sidebar_item_percentage.text = "+${rate}%"
                R.color.colorPositive
            }
        }catch (e:Exception){
            holder.sidebar_item_percentage.text = item.rate
            R.color.colorPositive
        })
        // A row with a null close shows an empty price.
        var price = item.close ?: ""
        holder.sidebar_item_price.text = price
        val color = item.colorShow

        // colorShow "red" maps to the negative color and "black" to priceColorId. Any other value,
        // and a null or empty one, falls to the positive color.
        if (!color.isNullOrEmpty()){
            textColor(holder.sidebar_item_price,when (color) {
                "red" -> {
                    R.color.colorNegative
                }
                "black" -> {
                    priceColorId
                }
                else -> {
                    R.color.colorPositive
                }
            })
        }else{
            textColor(holder.sidebar_item_price,R.color.colorPositive)
        }

        // The listener captures this bind's position, so it reports the position the row had when
        // it was last bound.
        holder.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clears the flag on every item before marking this one.
                marketResponse.forEach { it.select = false }
                item.select = true
                selectedPosition = position
                // The caller gets the tapped bean and position. Rows are not redrawn here, so the
                // check boxes only change when the caller rebinds them.
                onClicked.invoke(item,position)
            }

        })
    }
}
