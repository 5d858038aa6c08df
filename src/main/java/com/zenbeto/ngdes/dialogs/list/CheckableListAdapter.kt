/*
 * Turns Checkable items into rows of a label and a checkbox. Only the row whose index equals
 * checkedPosition is checked, and that value is fixed when the adapter is built. Tapping a row or
 * its checkbox reports that row's position to the listener.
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

class CheckableListAdapter(
    private val dataSource: ArrayList<Checkable>,
    private val checkedPosition: Int,
    private val listener: OnClickListener
) :
    RecyclerView.Adapter<CheckableListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        LayoutInflater.from(parent.context)
            .inflate(R.layout.view_checkable_list, parent, false)
            .run { return ViewHolder(this) }
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSource[position]
        // Captures the bound position, so a click reports the index this row had when it was last
        // bound.
        val onClick: () -> Unit = { listener.onClick(position) }
        holder.apply {
            textContext.text = item.context
            // Set on every bind, so a recycled holder never keeps a check from an earlier row.
            checkBox.isChecked = position == checkedPosition
            view.clicks(onClick)
            checkBox.clicks(onClick)
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textContext: TextView = view.findViewById(R.id.textContext)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
