/*
 * Shows one row of futures market data per entry in the view_home layout, and hands the tapped
 * entry to the caller's click callback. The rows are read from the Vector passed in, which is held
 * directly and never copied, so getDatas and setDatas work on that same Vector. Binding formats
 * the last price with the decimals looked up by marketId in PriceDecimalsUtil. It styles the rate
 * badge by the sign of the rate, colours the last price from colorShow, and stores the bean as the
 * row's tag.
 */
package com.zenbeto.ngdes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.databinding.ViewHomeBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.clicks
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.textColor
import java.util.Vector
import timber.log.Timber

/**
 * values is the live backing list for the rows; a caller that changes it must trigger a notify
 * itself, since only setDatas does.
 */
class FutureMarketAdapter(
    private val values: Vector<TransformMarketBean>,
    private val onClicked: (TransformMarketBean) -> Unit
) : RecyclerView.Adapter<OntradeViewHolder<ViewHomeBinding>>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OntradeViewHolder<ViewHomeBinding> {
        return OntradeViewHolder.inflate(parent, R.layout.view_home)
    }

    override fun onBindViewHolder(holder: OntradeViewHolder<ViewHomeBinding>, position: Int) {
        // Any exception stops binding partway; the row then shows placeholders and its click
        // handler and tag are cleared.
        try {
            val transformMarketBean = values[position];
            holder.binding.apply {
                textInstrumentId.text = transformMarketBean.instrumentName;
                // The turnover label is the prefixTurnOver string resource with the raw volume put
                // into it.
                textTurnOver.text = NgdesApplication.getInstance()
                    .getString(
                        R.string.prefixTurnOver,
                        transformMarketBean.volume
                    )
                // With no decimals entry for this marketId, both price views show "--".
                PriceDecimalsUtil.mapPriceDecimals[transformMarketBean.marketId]?.let { data ->
                    transformMarketBean.apply {
                        // The valuation price is shown only once close has been formatted; if
                        // close is null or formatting throws, the valuation view shows "--" and
                        // the last-price line is skipped.
                        textValuationPrice.text = try {
                            textLastPrice.text = close!!.formatDecimalNoComma(data)
                            valuationPrice
                        } catch (e: Exception) {
                            "--"
                        }
                    }
                } ?: run {
                    textLastPrice.text = "--"
                    textValuationPrice.text = "--"
                }
                textRangeRate.apply {
                    // A null rate counts as "0.00", and a rate that is not numeric throws and goes
                    // to the outer catch. For example, "-1.5" takes this branch, "0" the next one,
                    // and "2.3" the last one with a "+" in front.
                    if ((transformMarketBean.rate
                            ?: "0.00").toDouble() < 0
                    ) {//跌
                        textColor(R.color.colorWhite);
                        setBackgroundResource(R.drawable.color_negative);
                        // rate!! is only reached with a non-null rate, because a null rate
                        // compares as 0 and so never tests below zero.
                        text = "${transformMarketBean.rate!!.formatDecimalNoComma(2)}%"
                    } else if ((transformMarketBean.rate
                            ?: "0.00").toDouble() == 0.0
                    ) {
                        // If isNight returns null, the !! throws and the row falls through to the
                        // catch block.
                        if (GlobalValue.isNight()!!) {
                            setBackgroundResource(R.drawable.background_fillet_c0c4cc_night)
                        } else {
                            setBackgroundResource(R.drawable.background_fillet_c0c4cc)
                        }
                        textColor(R.color.colorWhite);
                        text = "${(transformMarketBean.rate ?: "0.00").formatDecimalNoComma(2)}%"
                    } else {//涨
                        textColor(R.color.colorWhite);
                        setBackgroundResource(R.drawable.color_positive);
                        text = "+${transformMarketBean.rate!!.formatDecimalNoComma(2)}%"
                    }
                }
                textLastPrice.apply {
                    // "black" uses the themed dark text colour, "red" uses colorNegative, and any
                    // other value, null included, uses colorPositive.
                    textColor(
                        when (transformMarketBean.colorShow) {
                            "black" -> {
                                if (GlobalValue.isNight()!!) {
                                    R.color.text_000000_night
                                } else {
                                    R.color.text_000000
                                }
                            }
                            "red" -> {
                                R.color.colorNegative
                            }
                            else -> {
                                R.color.colorPositive
                            }
                        }
                    )
                }
                root.tag = transformMarketBean
                // The listener is set again on every bind, so a recycled row always opens the bean
                // it currently shows.
                root.clicks {
                    onClicked(transformMarketBean);
                }
            }
        }catch (e:Exception){
            // a row that fails to bind shows placeholders and opens nothing
            Timber.e(e, "bind failed at $position")
            holder.binding.apply {
                textInstrumentId.text = "--"
                textTurnOver.text = "--"
                textLastPrice.text = "--"
                textValuationPrice.text = "--"
                textRangeRate.text = "--"
                root.tag = null
                root.setOnClickListener(null)
            }
        }
    }

    override fun getItemCount() = values.size;

    /**
     * Returns the backing Vector itself, so changes made through it show up in the adapter without
     * a notify.
     */
    fun getDatas() = values;

    /**
     * Empties and refills the shared Vector in place, so anyone holding it through getDatas sees
     * the new rows, and then redraws every row.
     */
    fun setDatas(list: List<TransformMarketBean>) {
        values.removeAllElements()
        values.addAll(list);
        notifyDataSetChanged();
    }
}
