/*
 * Lists InternalAccountBean entries, showing each one's accountMark and account in a row. Tapping
 * a row passes that entry to onItemClicked. The list is held by reference and exposed through
 * getDataSource.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.InternalAccountBean
import com.zenbeto.ngdes.utils.onClick

/**
 * 内部账户的选择列表适配器
 */
class TransferInternalAccountAdapter(
    private val dataSource: ArrayList<InternalAccountBean>,
    private var onItemClicked : (InternalAccountBean) -> Unit
) :
    RecyclerView.Adapter<TransferInternalAccountAdapter.ViewHolder>() {
    /**
     * Returns the adapter's own list, not a copy, so changes made through it show up only after a
     * notify call.
     */
    fun getDataSource() = dataSource
    /**
     * Looks up both TextViews once when the holder is created, so binding does not repeat
     * findViewById.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val nameTv: TextView = view.findViewById(R.id.internal_account_name_tv)
        val numberTv: TextView = view.findViewById(R.id.internal_account_number_tv)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_internal_account, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount() = dataSource.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentData = dataSource[position]
        // The listener captures the bean at this position at bind time, so a tap reports the entry
        // the row currently shows.
        holder.view.onClick {
            onItemClicked.invoke(currentData)
        }
        dataSource[position].apply {
            holder.nameTv.text = accountMark
            holder.numberTv.text = account
        }
    }
}
