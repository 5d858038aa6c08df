/*
 * Binds AssetCoinOpInBean records to rows through a data-binding holder, showing a fixed
 * incoming-coin type label, the amount to four decimals, a done or pending state, and a time
 * shortened to minutes. The cancel control is always hidden, and tapping a row hands its bean to
 * onItemClicked. setData either replaces or appends to the shared dataSource, depending on
 * isOnePage, so it works for paged loading.
 */
package com.zenbeto.ngdes.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.AssetCoinOpInBean
import com.zenbeto.ngdes.databinding.ViewAssetFlowRecordsBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatTimeStr2Str

// 资金管理/划转记录/币币入账列表
class TransferCoinOpInAdapter(
    val dataSource: ArrayList<AssetCoinOpInBean>,
    private var onItemClicked: (e: AssetCoinOpInBean) -> Unit
) : RecyclerView.Adapter<OntradeViewHolder<ViewAssetFlowRecordsBinding>>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = OntradeViewHolder.inflate<ViewAssetFlowRecordsBinding>(
        parent, R.layout.view_asset_trans_records
    )

    override fun getItemCount() = dataSource.size

    override fun onBindViewHolder(
        holder: OntradeViewHolder<ViewAssetFlowRecordsBinding>,
        position: Int
    ) {
        val item = dataSource[position]
        holder.binding.apply {
            // 隐藏取消按钮
            itemTransCancel.visibility = View.GONE
            // 父布局
            parentLayout.onTap {
                onItemClicked.invoke(item)
            }
            itemTransRecordsTypeTv.text = root.resources.getString(R.string.labelAssetTypeInCoin)
            // A null transactionAmount is shown as "0" formatted to 4 decimal places.
            itemTransRecordsAmountTv.text = formatDecimalNoComma(item.transactionAmount ?: "0", 4)
            item.transactionStatus?.let {
                // The status counts as done only when splitting on "/" gives exactly two equal
                // parts. For example, "3/3" gives labelDone, while "1/3", "3" or "1/2/3" give
                // labelWatingConfirming. A null status leaves the text untouched.
                val status = it.split("/")
                itemTransRecordsStateTv.text = if (status.isEmpty() || status.size != 2) {
                    root.resources.getString(R.string.labelWatingConfirming)
                } else {
                    if (status[0] == status[1]) {
                        root.resources.getString(R.string.labelDone)
                    } else {
                        root.resources.getString(R.string.labelWatingConfirming)
                    }
                }
            }
            item.transactionTime?.let {
                // Reformats the server time from seconds precision to minutes precision. A null
                // time leaves the text untouched.
                itemTransRecordsTimeTv.text = formatTimeStr2Str(
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", it)
            }
        }
    }

    // 设置刷新数据源
    fun setData(
        dataSource: ArrayList<AssetCoinOpInBean>,
        isOnePage: Boolean
    ) {
        // With isOnePage true the old rows are cleared before the new ones are added; otherwise
        // the new page is appended. An empty incoming list still triggers a full redraw.
        if (isOnePage) {
            this.dataSource.clear()
        }
        if (dataSource.size > 0) {
            this.dataSource.addAll(dataSource)
        }
        notifyDataSetChanged()
    }
}
