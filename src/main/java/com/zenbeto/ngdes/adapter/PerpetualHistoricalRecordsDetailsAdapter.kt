/*
 * Binds a list of record beans into a RecyclerView where the first bean fills a summary header and
 * each later bean fills one detail row. getItemViewType marks position 0 as type 0,
 * onCreateViewHolder inflates the header or row layout from that type, and onBindViewHolder
 * dispatches to setTopViewData or setViewData by holder class. The header binding works out the
 * trade kind from direction and combOffsetFlag, and for the two force-close kinds it sets the
 * shared isForceClose flag. Rows read that flag when showing their deal price, so their output
 * depends on the header having been bound first.
 */
package com.zenbeto.ngdes.adapter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.HistoricalRecordsDetailsBean
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.keepDecimalsLimitRepairZero
import com.zenbeto.ngdes.views.TextViewTypeface
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The same list feeds both view types. Element 0 is shown only as the header and is never repeated
 * as a row, so a list of n beans gives one header and n - 1 rows.
 */
class PerpetualHistoricalRecordsDetailsAdapter(val list: ArrayList<HistoricalRecordsDetailsBean>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Recomputed from offsetFlag at the start of every row binding, so it carries no value from
     * one row to the next.
     */
    private var isShowCloseLayout = false
    /**
     * Set to true by setTopViewData for trade kinds "02" and "12" and read by setBottomDealPrice.
     * Nothing in this class sets it back to false, so once true it stays true for the adapter's
     * life.
     */
    private var isForceClose = false

    override fun getItemCount(): Int {
        // An empty list yields zero items, so not even the header is shown.
        return list.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 comes only from position 0 (see getItemViewType), so exactly one header holder is
        // needed per list.
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_historical_records_details_top, parent, false)
            TopViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_historical_records_details, parent, false)
            ViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean: HistoricalRecordsDetailsBean = list[position]

        // Dispatch goes by holder class rather than by position, which keeps it consistent with
        // the type chosen in onCreateViewHolder.
        if (holder is TopViewHolder) {
            setTopViewData(holder, bean)
        } else {
            setViewData(holder as ViewHolder, bean)
        }
    }


    /**
     * set close position price
     * Force Close price set --
     * @param tv close position price TextView
     * @param price real price
     */
    private fun setBottomDealPrice(tv: TextView, price: String?) {
        // A row deal price is replaced by "--" only after a force-close header has been bound.
        if (isForceClose) {
            tv.text = ("--")
        } else {
            // The price goes in as given, with no decimal formatting applied.
            tv.text = (price)
        }
    }

    private fun setViewData(holder: PerpetualHistoricalRecordsDetailsAdapter.ViewHolder, data: HistoricalRecordsDetailsBean) {

        // tradeTime is read as epoch milliseconds. A null or non-numeric value makes stampToDate
        // throw, and the time then shows as an empty string.
        holder.records_details_deal_time.text = try {
            stampToDate(data.tradeTime!!, "yyyy/MM/dd HH:mm:ss")
        } catch (e: Exception) {
            ""
        }
        // volume must be non-null, because the !! here is not inside a try. For example, "5" is
        // shown as "5 " followed by the sheet label.
        holder.records_details_deal_num.text = StringBuilder(data.volume!!).append(" ${getString(holder.view.resources, R.string.label_sheet)}")

        // Only offsetFlag "1" or "2" shows close profit. Any other value, including null, hides
        // the layout below.
        isShowCloseLayout = (data.offsetFlag == "1" || data.offsetFlag == "2")
        // An exception in this block shows "--" as the close profit. The visibility and the deal
        // price are still set below it.
        try {
            if (isShowCloseLayout) {
                holder.records_details_close_profit_and_loss.text = data.closeProfitWithSymbol!!.run {
                    // Text is cut at the first "USDT" before formatting to 8 places, so "12.5USDT"
                    // is formatted from "12.5". Text without "USDT" is formatted whole.
                    if (contains("USDT")) {
                        val endIndex = data.closeProfitWithSymbol.indexOf("USDT")
                        data.closeProfitWithSymbol.subSequence(0, endIndex).run { formatDecimalNoComma(this.toString(), 8) }
                    } else {
                        data.closeProfitWithSymbol.run {
                            formatDecimalNoComma(this, 8)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // This catches a null closeProfitWithSymbol and any formatting failure. When the
            // layout is hidden, the text is left unchanged instead.
            holder.records_details_close_profit_and_loss.text = "--"
        }
        holder.records_details_close_profit_and_loss_layout.visibility = if (isShowCloseLayout) View.VISIBLE else View.GONE
        setBottomDealPrice(holder.records_details_deal_price, data.priceWithSymbol)

        holder.records_details_deal_service_charge.text = try {
            // A null transfee or a formatting failure shows "--".
            keepDecimalsLimitRepairZero(data.transfee!!, 8)
        } catch (e: Exception) {
            "--"
        }

    }

    private fun getString(resources: Resources, id: Int): String {
        return resources.getString(id)
    }

    private fun setTopViewData(holder: PerpetualHistoricalRecordsDetailsAdapter.TopViewHolder, data: HistoricalRecordsDetailsBean) {

        // close position : only one : hide names and line
        if (list.size == 1) {
            holder.records_details_top_bottom_name.visibility = View.GONE
            holder.records_details_top_bottom_line.visibility = View.GONE
        }

        // The first character is direction and the second is combOffsetFlag. For example,
        // direction "1" and combOffsetFlag "2" give "12". In the cases below, direction "1" gives
        // the negative colour, combOffsetFlag "0" hides the profit, and combOffsetFlag "2" means a
        // force close.
        val tradeStatus = data.run { "$direction$combOffsetFlag" }

        // Each branch fills its fields and then returns the title. For example, with lever "10"
        // the title ends in "∙", the cross-margin label and "10X". Any unmatched status gets an
        // empty title and leaves the price and profit fields untouched. Every matched branch needs
        // a non-null closeProfit because of the !!.
        holder.records_details_top_name.text = (when (tradeStatus) {
            "00" -> {
                getCommissionPrice(holder.view.resources, false, holder.records_details_top_commission_price, data)
                holder.records_details_top_commission_price_name.text = getString(holder.view.resources, R.string.label_entrusted_price)
                setTextAndIconColor(false, holder.records_details_top_name, false, holder.records_details_top_profit_and_loss, holder.records_details_top_profit_and_loss_layout, data.closeProfit!!)
                setAveragePrice(holder.records_details_top_deal_price, data)
                "${getString(holder.view.resources, R.string.labelOpenLong)}∙${getString(holder.view.resources, R.string.labelCrossMargin)}${data.lever}X"
            }
            "01" -> {
                getCommissionPrice(holder.view.resources, false, holder.records_details_top_commission_price, data)
                holder.records_details_top_commission_price_name.text = getString(holder.view.resources, R.string.label_entrusted_price)
                setTextAndIconColor(false, holder.records_details_top_name, true, holder.records_details_top_profit_and_loss, holder.records_details_top_profit_and_loss_layout, data.closeProfit!!)
                setAveragePrice(holder.records_details_top_deal_price, data)

                "${getString(holder.view.resources, R.string.label_close_in)}∙${getString(holder.view.resources, R.string.labelCrossMargin)}${data.lever}X"
            }
            "02" -> {
                getCommissionPrice(holder.view.resources, true, holder.records_details_top_commission_price, data)
                holder.records_details_top_commission_price_name.text = getString(holder.view.resources, R.string.label_force_closea_position)
                setTextAndIconColor(false, holder.records_details_top_name, true, holder.records_details_top_profit_and_loss, holder.records_details_top_profit_and_loss_layout, data.closeProfit!!)
                // A force close has no average deal price, so passing null shows "--".
                setAveragePrice(holder.records_details_top_deal_price, null)
                isForceClose = true

                "${getString(holder.view.resources, R.string.label_force_close_sell)}∙${getString(holder.view.resources, R.string.labelCrossMargin)}${data.lever}X"
            }
            "10" -> {
                getCommissionPrice(holder.view.resources, false, holder.records_details_top_commission_price, data)
                holder.records_details_top_commission_price_name.text = getString(holder.view.resources, R.string.label_entrusted_price)
                setTextAndIconColor(true, holder.records_details_top_name, false, holder.records_details_top_profit_and_loss, holder.records_details_top_profit_and_loss_layout, data.closeProfit!!)
                setAveragePrice(holder.records_details_top_deal_price, data)

                "${getString(holder.view.resources, R.string.label_sell_out)}∙${getString(holder.view.resources, R.string.labelCrossMargin)}${data.lever}X"
            }

            "11" -> {
                getCommissionPrice(holder.view.resources, false, holder.records_details_top_commission_price, data)
                holder.records_details_top_commission_price_name.text = getString(holder.view.resources, R.string.label_entrusted_price)
                setTextAndIconColor(true, holder.records_details_top_name, true, holder.records_details_top_profit_and_loss, holder.records_details_top_profit_and_loss_layout, data.closeProfit!!)
                setAveragePrice(holder.records_details_top_deal_price, data)

                "${getString(holder.view.resources, R.string.label_close_buy)}∙${getString(holder.view.resources, R.string.labelCrossMargin)}${data.lever}X"
            }
            "12" -> {
                getCommissionPrice(holder.view.resources, true, holder.records_details_top_commission_price, data)
                holder.records_details_top_commission_price_name.text = getString(holder.view.resources, R.string.label_force_closea_position)
                holder.records_details_top_profit_and_loss.text = data.closeProfit
                setTextAndIconColor(true, holder.records_details_top_name, true, holder.records_details_top_profit_and_loss, holder.records_details_top_profit_and_loss_layout, data.closeProfit!!)
                setAveragePrice(holder.records_details_top_deal_price, null)
                isForceClose = true
                "${getString(holder.view.resources, R.string.label_force_close_buy)}∙${getString(holder.view.resources, R.string.labelCrossMargin)}${data.lever}X"
            }
            else -> ""
        })
        // Every occurrence of "PERP" is removed, so "ABCPERP" shows as "ABC".
        holder.records_details_top_id.text = data.instrumentId!!.replace("PERP", "")
        try {
            // On a null status the exception is swallowed and the TextView keeps whatever text it
            // held before.
            holder.records_details_top_state.text = data.orderStatusName!!.trim()
        } catch (e: Exception) {
        }
        holder.records_details_top_commission_num.text = data.volumeTotalOriginal
        // A null or empty transfee shows "--". Otherwise it is formatted to 8 places.
        holder.records_details_top_service_charge.text = checkTextIsNull(data.transfee, 8)
        holder.records_details_top_deal_num.text = data.volumeTraded

    }

    private fun setAveragePrice(tv: TextView, itemInfo: HistoricalRecordsDetailsBean?) {
        tv.text = (try {
            if (null != itemInfo) {
                // currentPrice is formatted to priceDecimals places. A null in either value, or a
                // non-integer priceDecimals, falls through to the catch and shows "--".
                formatDecimalNoComma(itemInfo.currentPrice!!, itemInfo.priceDecimals!!.toInt())
            } else {
                "--"
            }
        } catch (e: Exception) {
            "--"
        })
    }

    /**
     * set presetPrice（限价单）、 market order
     */
    private fun getCommissionPrice(resources: Resources, isForceClose: Boolean, commissionPriceTv: TextView, data: HistoricalRecordsDetailsBean) {
        // The parameter isForceClose shadows the class field, so this method never reads or
        // changes the shared flag.
        commissionPriceTv.text = if (isForceClose) {
            PriceDecimalsUtil.getFormatDecimals(data.instrumentId, data.forceClosePrice)
        } else {
            // Only type "2" shows a formatted limitPrice. Every other value, null included, shows
            // the market-price label.
            when (data.orderPriceType) {
                "2" -> {
                    PriceDecimalsUtil.getFormatDecimals(data.instrumentId, data.limitPrice)
                }
                "1", "3", "4" -> getString(resources, R.string.labe_market_price)
                else -> (getString(resources, R.string.labe_market_price))
            }
        }
    }


    /**
     * set Position status color
     * @param isRed red color
     * @param textView position status TextView
     * @param isShowCloseProfit show close spot profit and loss
     * @param profitAndLoss close spot profit and loss show TextView
     * @param profitAndLossLayout close spot profit and loss show Layout
     * @param closeProfit close spot profit and loss
     */
    private fun setTextAndIconColor(isRed: Boolean, textView: TextView, isShowCloseProfit: Boolean, profitAndLoss: TextView, profitAndLossLayout: LinearLayout, closeProfit: String) {
        if (isRed) {
            // isRed picks colorNegative and false picks colorPositive. In setTopViewData, isRed is
            // true exactly when direction is "1".
            textView.setTextColor(textView.resources.getColor(R.color.colorNegative))
        } else {
            textView.setTextColor(textView.resources.getColor(R.color.colorPositive))
        }
        if (isShowCloseProfit) {
            profitAndLossLayout.visibility = View.VISIBLE
            profitAndLoss.text = checkTextIsNull(closeProfit, 8)
        } else {
            // INVISIBLE keeps the layout's space, unlike the row's GONE, so the header keeps the
            // same height for all trade kinds.
            profitAndLossLayout.visibility = View.INVISIBLE
        }
    }

    private fun checkTextIsNull(text: String?, precision: Int): String {
        // isNullOrEmpty smart-casts text to a non-null String for the formatting call. Both null
        // and "" give "--".
        return if (!text.isNullOrEmpty()) {
            formatDecimalNoComma(text, precision)
        } else {
            "--"
        }
    }

    /**
     * Timestamp formatting
     * */
    @Throws(Exception::class)
    fun stampToDate(time: String, pattern: String): String {
        // The pattern is applied in the device's default locale and time zone. A non-numeric time
        // throws NumberFormatException, which callers must catch.
        return SimpleDateFormat(pattern).format(Date(time.toLong()))
    }

    override fun getItemViewType(position: Int): Int {
        // Only the first position is type 0, and every other position is type 1.
        return if (position == 0) 0 else 1
    }

    /**
     * Row views are looked up once when the holder is created and reused on every rebind.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val records_details_deal_time: TextView = view.findViewById(R.id.records_details_deal_time)
        val records_details_deal_price: TextView = view.findViewById(R.id.records_details_deal_price)
        val records_details_deal_num: TextView = view.findViewById(R.id.records_details_deal_num)
        val records_details_close_profit_and_loss: TextView = view.findViewById(R.id.records_details_close_profit_and_loss)
        val records_details_deal_service_charge: TextView = view.findViewById(R.id.records_details_deal_service_charge)
        val records_details_close_profit_and_loss_layout: LinearLayout = view.findViewById(R.id.records_details_close_profit_and_loss_layout)
    }

    inner class TopViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val records_details_top_name: TextView = view.findViewById(R.id.records_details_top_name)
        val records_details_top_bottom_name: TextView = view.findViewById(R.id.records_details_top_bottom_name)
        val records_details_top_bottom_line: View = view.findViewById(R.id.records_details_top_bottom_line)
        val records_details_top_id: TextView = view.findViewById(R.id.records_details_top_id)
        val records_details_top_state: TextView = view.findViewById(R.id.records_details_top_state)

        /**
         * Looking the view up as TextViewTypeface and storing it as TextView compiles only because
         * TextViewTypeface is a TextView subclass.
         */
        val records_details_top_commission_price: TextView = view.findViewById<TextViewTypeface>(R.id.records_details_top_commission_price)
        val records_details_top_commission_price_name: TextView = view.findViewById(R.id.records_details_top_commission_price_name)
        val records_details_top_commission_num: TextView = view.findViewById<TextViewTypeface>(R.id.records_details_top_commission_num)
        val records_details_top_service_charge: TextView = view.findViewById<TextViewTypeface>(R.id.records_details_top_service_charge)
        val records_details_top_deal_price: TextView = view.findViewById<TextViewTypeface>(R.id.records_details_top_deal_price)
        val records_details_top_deal_num: TextView = view.findViewById<TextViewTypeface>(R.id.records_details_top_deal_num)
        val records_details_top_profit_and_loss: TextView = view.findViewById<TextViewTypeface>(R.id.records_details_top_profit_and_loss)
        val records_details_top_profit_and_loss_layout: LinearLayout = view.findViewById(R.id.records_details_top_profit_and_loss_layout)
    }

}
