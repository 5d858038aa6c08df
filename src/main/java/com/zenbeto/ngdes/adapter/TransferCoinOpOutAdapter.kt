/*
 * Shows withdrawal-style asset records in a RecyclerView, reading each row from the shared mutable
 * dataSource list that setData refills or extends. Binding a row sets the amount, a fixed type
 * label, a reformatted time and a status label that getWithdrawState picks from the bean's status
 * code. Row taps go to onItemClicked. Only status "1" reveals a cancel control, which calls
 * onCancelClicked with that row's bean.
 */
package com.zenbeto.ngdes.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.AssetCoinOpOutBean
import com.zenbeto.ngdes.databinding.ViewAssetFlowRecordsBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatTimeStr2Str

class TransferCoinOpOutAdapter(dataSource: ArrayList<AssetCoinOpOutBean>, onItemClicked: (AssetCoinOpOutBean) -> Unit, onCancelClicked: (AssetCoinOpOutBean) -> Unit) : RecyclerView.Adapter<OntradeViewHolder<ViewAssetFlowRecordsBinding>>() {
    val dataSource = dataSource
    private val onCancelClicked = onCancelClicked
    private val onItemClicked = onItemClicked
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OntradeViewHolder<ViewAssetFlowRecordsBinding> {
        return OntradeViewHolder.inflate(parent, R.layout.view_asset_trans_records)
    }
    override fun getItemCount(): Int = dataSource.size
    override fun onBindViewHolder(holder: OntradeViewHolder<ViewAssetFlowRecordsBinding>, position: Int) {
        val bean = dataSource[position]
        // Holders are recycled, so the cancel control is hidden first on every bind; otherwise a
        // row last bound with status "1" would keep showing it.
        holder.binding.itemTransCancel.visibility = View.GONE
        holder.binding.parentLayout.onTap {
            onItemClicked.invoke(bean)
        }
        // Null fields are skipped rather than cleared; the amount is formatted to 4 decimal
        // places.
        bean.transactionAmount?.let {
            holder.binding.itemTransRecordsAmountTv.text = it.formatDecimalNoComma(4)
        }
        holder.binding.itemTransRecordsTypeTv.text = holder.binding.root.resources.getString(R.string.labelExportCoin)
        bean.outCoinTime?.let {
            // The time string is parsed with the first pattern and rewritten with the second,
            // which drops the seconds.
            holder.binding.itemTransRecordsTimeTv.text = formatTimeStr2Str("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", it)
        }
        bean.status?.let {
            holder.binding.itemTransRecordsStateTv.text = getWithdrawState(holder.binding.root, it)
            // Of the status codes, only "1" enables cancelling.
            when (it) {
                "1" -> {
                    holder.binding.itemTransCancel.visibility = View.VISIBLE
                    holder.binding.itemTransCancel.onTap {
                        onCancelClicked.invoke(bean)
                    }
                }
            }
        }
    }
    /**
     * isOnePage true replaces the whole list, as for a first page or refresh; false appends, as
     * for a further page. An empty newData with isOnePage true leaves the list empty.
     * notifyDataSetChanged redraws every row either way.
     */
    fun setData(newData: ArrayList<AssetCoinOpOutBean>, isOnePage: Boolean) {
        if (isOnePage) {
            dataSource.clear()
        }
        if (newData.size > 0) {
            dataSource.addAll(newData)
        }
        notifyDataSetChanged()
    }
    /**
     * Several codes share a label: "1", "3" and "5" map to labelWatingForAuthorizing, and "2" and
     * "4" map to labelRefuse. Any unknown code is shown as its raw text, so status "10" displays
     * "10".
     */
    private fun getWithdrawState(rootView: View, status: String): String {
        return when (status) {
            "1" -> {
                rootView.resources.getString(R.string.labelWatingForAuthorizing)
            }
            "2" -> {
                rootView.resources.getString(R.string.labelRefuse)
            }
            "3" -> {
                rootView.resources.getString(R.string.labelWatingForAuthorizing)
            }
            "4" -> {
                rootView.resources.getString(R.string.labelRefuse)
            }
            "5" -> {
                rootView.resources.getString(R.string.labelWatingForAuthorizing)
            }
            "6" -> {
                rootView.resources.getString(R.string.labelWatingConfirming)
            }
            "7" -> {
                rootView.resources.getString(R.string.labelDone)
            }
            "8" -> {
                rootView.resources.getString(R.string.labelFiatCancelled)
            }
            "9" -> {
                rootView.resources.getString(R.string.labelFailAlready)
            }
            else -> {
                status
            }
        }
    }
}
