/*
 * Shows a list of strings, one per row, each placed in the DotTextView of the tips item layout.
 * setData refills the adapter's own list in place and redraws every row.
 */
package com.zenbeto.ngdes.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.views.DotTextView

/**
 * 止盈止损说明
 */
class StopProfitStopLossTipsAdapter constructor(
    val list: MutableList<String>
) : RecyclerView.Adapter<StopProfitStopLossTipsAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_stop_profit_stop_loss_tips, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tips = list[position]
        holder.item_ispslt_tv.text = tips
    }

    /**
     * The constructor's list instance stays the backing store. Passing that same instance here
     * clears it before the copy, which leaves the adapter empty.
     */
    fun setData(list: MutableList<String>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_ispslt_tv: TextView = view.findViewById<DotTextView>(R.id.item_ispslt_tv)
    }
}
