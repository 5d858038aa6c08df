/*
 * Shows one text row per string and reports the tapped row's position to the OnClickListener given
 * at construction. The rows come from the list passed in, and the adapter only reads that list.
 */
package com.zenbeto.ngdes.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.utils.clicks

class SingleChoiceAdapter(
    private val dataSource: ArrayList<String>,
    private val hasTitle: Boolean = false,
    private val listener: OnClickListener
) :
    RecyclerView.Adapter<SingleChoiceAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_single_choice, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = dataSource[position]
        holder.textContext.text = content
        // Each bind installs a handler through the project's clicks helper with the position from
        // this bind, so a recycled view reports the row it now shows.
        holder.view.clicks {
            listener.onClick(position)
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The TextView is looked up once per holder and reused on every rebind.
         */
        val textContext = view.findViewById<TextView>(R.id.textContext)
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }
}
