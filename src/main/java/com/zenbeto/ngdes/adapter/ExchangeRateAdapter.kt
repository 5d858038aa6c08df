/*
 * Shows SimpleBean options as checkbox rows, where state marks the checked ones. Checked rows are
 * coloured blue and the rest use the day or night text colour. Tapping an unchecked row passes its
 * bean and position to onItemClickListener. The adapter never changes state itself; new states
 * arrive only through setData, which refills the list in place and redraws.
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
import com.zenbeto.ngdes.bean.SimpleBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.textColor

/**
 * The list is held by reference, so setData also clears and refills the list that was passed here.
 */
class ExchangeRateAdapter(private val list: ArrayList<SimpleBean>, val onItemClickListener: (SimpleBean, Int) -> Unit) :
        RecyclerView.Adapter<ExchangeRateAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_language, parent, false)
        )
        return holder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val simpleBean = list[position]
            holder.item_check_box.isChecked = simpleBean.state
            holder.item_check_box_name.text = simpleBean.content
            // The colour follows isChecked, which was just copied from state, so checked and
            // colour always agree after a bind.
            holder.item_check_box_name.textColor(
                    if (holder.item_check_box.isChecked) {
                        R.color.colorBlue
                    } else {
                        // If isNight() returns null, the !! throws into the empty catch, and the
                        // row keeps its checkbox and text but not this colour or the tap listener.
                        if (GlobalValue.isNight()!!) R.color.text_000000_night else R.color.text_000000
                    }
            )

            holder.view.onTap {
                // Tapping an already checked row does nothing, so the listener fires only when the
                // selection changes. The position is captured at bind time, which stays correct
                // because setData rebinds every row.
                if(holder.item_check_box.isChecked) return@onTap
                onItemClickListener(simpleBean, position)
            }
        } catch (e: Exception) {
        }
    }

    fun setData(list: ArrayList<SimpleBean>) {
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_check_box: CheckBox = view.findViewById(R.id.item_check_box)
        val item_check_box_name: TextView = view.findViewById(R.id.item_check_box_name)
    }
}
