/*
 * Turns a fixed list of IPersonal items into favorite rows and reports row taps to a Listener.
 * Each bind reads the name, turnover, last price, valuation price and rate from the item. The sign
 * of the item's range value (negative, zero or positive) picks the text colors and the rate
 * background. The bound item is also stored as the row root's tag.
 */
package com.zenbeto.ngdes.adapter

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.databinding.ViewFavoriteBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.utils.formatDecimal
import com.zenbeto.ngdes.utils.textColor
import java.text.DecimalFormat

/**
 * values is only read by position and never modified here, so the caller must notify the adapter
 * if that list changes.
 */
class FavoriteAdapter(private val values: List<IPersonal>,
                      private val listener: Listener) : RecyclerView.Adapter<OntradeViewHolder<ViewFavoriteBinding>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OntradeViewHolder<ViewFavoriteBinding> {
        return OntradeViewHolder.inflate<ViewFavoriteBinding>(parent, R.layout.view_favorite).apply {
            // Marks each holder as not recyclable, so RecyclerView does not pool it for reuse at
            // other positions.
            setIsRecyclable(false)
        }
    }

    override fun onBindViewHolder(holder: OntradeViewHolder<ViewFavoriteBinding>, position: Int) {
        val item = values[position]
        holder.binding.apply {
            textInstrumentId.text = item.getPersonalName()
            // The turnover string is substituted into the prefixTurnOver format resource.
            textTurnOver.text = NgdesApplication.instance.getString(R.string.prefixTurnOver, item.getPersonalTurnOver())
            textLastPrice.apply {
                // The last price is passed to formatDecimal as a string, together with the item's
                // decimal count.
                text = formatDecimal(item.getPersonalLastPrice().toString(), item.getPersonalPriceDecimals())
                val resources: Resources = NgdesApplication.instance.resources
                // Below zero uses the negative color, exactly zero uses black, and anything else
                // uses the positive color.
                setTextColor(when {
                    item.getPersonalRangeValue() < 0f -> resources.getColor(R.color.colorNegative)
                    item.getPersonalRangeValue() == 0.0 -> resources.getColor(R.color.colorBlack)
                    else -> resources.getColor(R.color.colorPositive)
                })
            }
            textValuationPrice.text = item.getPersonalValuationPrice().replace("￥","¥")
            textRangeRate.apply {
                when {
                    item.getPersonalRangeValue() < 0f -> {
                        // The rate is held as a percent number, so it is divided by 100 before the
                        // percent pattern multiplies it back. For example, -2.5 becomes -0.025 and
                        // shows "-2.50%".
                        text = DecimalFormat("0.00%").format(item.getPersonalRageRate()/100)
                        textColor(this,R.color.colorWhite)
                        setBackgroundResource(R.drawable.color_negative)
                    }
                    item.getPersonalRangeValue() == 0.0 -> {
                        textColor(this,R.color.colorDark)
                        setBackgroundResource(R.drawable.color_zero)
                        text = DecimalFormat("0.00%").format(item.getPersonalRageRate()/100)
                    }
                    else -> {
                        textColor(this,R.color.colorWhite)
                        setBackgroundResource(R.drawable.color_positive)
                        text = DecimalFormat("0.00%").format(item.getPersonalRageRate()/100)
                    }
                }
            }
            // Stores the item on the row root so code holding the view can read back which item it
            // shows.
            root.tag = item
            root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Hands the listener the item captured when this row was bound.
                    listener.onClick(item)
                }
            })
        }
    }

    override fun getItemCount() = values.size

    /**
     * Row data contract. The binding here never reads getPersonalId or getPersonalType.
     */
    interface IPersonal {
        fun getPersonalId(): String
        fun getPersonalName(): String
        fun getPersonalTurnOver(): String
        fun getPersonalLastPrice(): Double
        fun getPersonalRangeValue(): Double
        fun getPersonalValuationPrice():String
        fun getPersonalPriceDecimals(): Int
        fun getPersonalType(): PersonalType
        fun getPersonalRageRate():Double
    }

    enum class PersonalType {
        Instrument,
        Spot
    }

    interface Listener {
        fun onClick(item: IPersonal)
    }
}
