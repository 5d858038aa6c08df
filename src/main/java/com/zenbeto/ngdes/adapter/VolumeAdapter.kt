/*
 * Shows a list of trades, with time, direction, price and volume in each row, and colors price and
 * direction by trade side. Setting isNight chooses the color used for rows whose direction is
 * neither "0" nor "1". setTextColor stores one color that is applied to time and volume on every
 * bind. Any exception during binding is silently dropped, which can leave a row partly filled.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.TransformTradesBean

class VolumeAdapter(private val values: ArrayList<TransformTradesBean>)
    : RecyclerView.Adapter<VolumeAdapter.ViewHolder>() {

    /**
     * This stays 0 until isNight is assigned, so isNight should be set before a row with an
     * unknown direction is bound.
     */
    @ColorRes
    var defaultTextColorId:Int = 0
    var isNight:Boolean = false
        set(value) {
            // The night value picks night_text_grey_color and otherwise colorBlack. The resource
            // id is stored now and resolved to a color only at bind time.
            defaultTextColorId = if (value) R.color.night_text_grey_color else R.color.colorBlack
            field = value
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_volume, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The empty catch hides index and resource errors, so a failing row keeps whatever the
        // recycled views showed before.
        try {
            val item = values[position]
            holder.price.text = item.price
            holder.time.text = item.tradeTime
            holder.volume.text = item.volume
            // While mColor is null, time and volume keep their current colors, whether from the
            // layout or from a recycled row.
            if (mColor != null) {
                holder.time.setTextColor(mColor!!)
                holder.volume.setTextColor(mColor!!)
            }

            // "0" gives the positive color and the buy label, "1" gives the negative color and the
            // sell label, and anything else gives the default color and "--". Only price and
            // direction are recolored here.
            holder.direction.text = when {
                item.direction == "0" -> {
                    val colorPositive =
                        NgdesApplication.getInstance().resources.getColor(R.color.colorPositive)
                    holder.price.setTextColor(colorPositive)
                    holder.direction.setTextColor(colorPositive)
                    holder.direction.resources.getString(R.string.labelBuyIn1) }
                item.direction == "1" -> {
                    val colorNegative =
                        NgdesApplication.getInstance().resources.getColor(R.color.colorNegative)
                    holder.price.setTextColor(colorNegative)
                    holder.direction.setTextColor(colorNegative)
                    holder.direction.resources.getString(R.string.labelSellOut1) }
                else -> {
                    val textColor = NgdesApplication.getInstance().resources.getColor(
                        defaultTextColorId
                    )
                    holder.price.setTextColor(textColor)
                    holder.direction.setTextColor(textColor)
                    "--"
                }
            }
        }catch (e:Exception){ }
    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.time)
        val direction: TextView = view.findViewById(R.id.direction)
        val price: TextView = view.findViewById(R.id.price)
        val volume: TextView = view.findViewById(R.id.volume)
    }

    /**
     * An empty list is ignored and the current rows stay. Otherwise the contents are replaced in
     * place and all rows are redrawn.
     */
    fun setData(values: List<TransformTradesBean>) {
        if (values.isNotEmpty()) {
            this.values.clear()
            this.values.addAll(values)
            notifyDataSetChanged()
        }
    }

    /**
     * Set only through setTextColor, so null means no override.
     */
    var mColor:Int? = null

    fun setTextColor(mColor:Int){
        this.mColor = mColor
        // Each call flips every item's setColor flag, so two calls restore the original flags.
        values.forEach { it.setColor = !it.setColor }
        notifyDataSetChanged()
    }
}
