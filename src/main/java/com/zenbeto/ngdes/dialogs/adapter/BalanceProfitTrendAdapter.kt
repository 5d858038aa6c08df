/*
 * Shows a list of RateStatementBean rows, each with its date and its rate converted to a double
 * and passed to formatPercentage with 2 as the digit argument. The adapter holds its own mutable
 * list, and setData swaps that list's contents and then asks RecyclerView to rebind every row.
 */
package com.zenbeto.ngdes.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.RateStatementBean
import com.zenbeto.ngdes.utils.formatPercentage

class BalanceProfitTrendAdapter(private val dataSource: ArrayList<RateStatementBean> = ArrayList()) :
    RecyclerView.Adapter<BalanceProfitTrendAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_asset_balance_profit_trend, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = dataSource.get(position)

        holder.tvDate.text = bean.date
        holder.tvRate.text = formatPercentage(bean.rate.toDouble(), 2)
    }

    /**
     * The clear runs before the copy, so dataList must be a different list object from the
     * adapter's own; the same object would be emptied first and nothing would be added back.
     * notifyDataSetChanged then rebinds all visible rows, because no finer change is reported.
     */
    fun setData(dataList: ArrayList<RateStatementBean>) {
        dataSource.clear()
        dataSource.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val tvDate: TextView = view.findViewById(R.id.balance_profit_trend_date_tv)
        val tvRate: TextView = view.findViewById(R.id.balance_profit_trend_rate_tv)
    }
}
