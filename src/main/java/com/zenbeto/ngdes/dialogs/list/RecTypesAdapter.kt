/*
 * Binds RecCheckable items to rows holding a text label and a checkbox, coloring the label and
 * checking the box from each item's isChecked. Taps on the row or the box report the row's
 * position to the listener. The adapter never writes isChecked, so the owner must update the flags
 * and call notifyDataSetChanged for a tap to become visible.
 */
package com.zenbeto.ngdes.dialogs.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.utils.clicks

class RecTypesAdapter(
    private val dataSource: ArrayList<RecCheckable>,
    private val listener: OnClickListener
) : RecyclerView.Adapter<RecTypesAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textContext: TextView = view.findViewById(R.id.textContext)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_rec_types, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val checkable = dataSource[position]
        holder.textContext.text = checkable.context

        if (checkable.isChecked) {
            holder.textContext.setTextColor(holder.textContext.resources.getColor(R.color.text_color_main_style))
        } else {
            holder.textContext.setTextColor(holder.textContext.resources.getColor(R.color.text_color_grey))
        }

        holder.checkBox.isChecked = checkable.isChecked

        // Captures the bind-time position; row and box both route through it, so either tap
        // reports the same index.
        val foo = { listener.onClick(position) }
        holder.view.clicks { foo() }
        holder.checkBox.clicks { foo() }
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
