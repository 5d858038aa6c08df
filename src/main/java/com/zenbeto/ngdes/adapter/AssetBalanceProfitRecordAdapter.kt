/*
 * Binds saving-account transaction records to rows of a RecyclerView. Each row shows a type label,
 * a signed change amount, the balance after the change and a time string. Tapping a row passes its
 * record to the callback given to the constructor. The list is read by index on every bind, so
 * changes to it must be followed by the usual adapter notifications.
 */
package com.zenbeto.ngdes.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.SavingRecordBean
import com.zenbeto.ngdes.databinding.ViewAssetTransFlowRecordsBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma

/**
 * 资产，余额宝流水
 */
class AssetBalanceProfitRecordAdapter(
    val dataSource: ArrayList<SavingRecordBean>,
    private var onItemClicked: ((item: SavingRecordBean) -> Unit)
) :
    RecyclerView.Adapter<OntradeViewHolder<ViewAssetTransFlowRecordsBinding>>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OntradeViewHolder<ViewAssetTransFlowRecordsBinding> =
        OntradeViewHolder.inflate(parent, R.layout.view_asset_trans_flow_records)

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(
        holder: OntradeViewHolder<ViewAssetTransFlowRecordsBinding>,
        position: Int
    ) {
        val item = dataSource[position]
        // An exception anywhere in the block stops the remaining assignments for that row, so the
        // row can keep values from the record it showed before.
        try {
            holder.binding.apply {
                // Type "1" maps to the apply label and "2" to redemption. Any other value, null
                // included, shows the interest label.
                itemTransRecordsTypeTv.text = when (item.type) {
                    "1" -> root.resources.getString(R.string.labelAssetBalanceProfitApply)
                    "2" -> root.resources.getString(R.string.labelAssetBalanceProfitRedemption)
                    else -> root.resources.getString(R.string.labelInterest)
                }
                // The listener is replaced on each bind, so a recycled row always reports the
                // record it currently shows.
                parentLayout.onTap {
                    onItemClicked(item)
                }
                textNumber.text = root.resources.getString(R.string.labelEquity)

                // A flag of "2" gets a minus sign; any other flag, including null, gets a plus. A
                // null field leaves its text empty.
                itemTransRecordsAmountTv.text = ""
                itemTransRecordsBalanceTv.text = ""
                itemTransRecordsTimeTv.text = ""
                item.changeAmount?.let {
                    itemTransRecordsAmountTv.text = if (item.flag == "2") {
                        "-${formatDecimalNoComma(it, 4)}"
                    } else {
                        "+${formatDecimalNoComma(it, 4)}"
                    }
                }

                item.afterAmount?.let {
                    // The balance has no sign and uses the same 4-decimal formatting as the change
                    // amount.
                    itemTransRecordsBalanceTv.text = "${formatDecimalNoComma(it, 4)}"

                }
                item.createTime?.let {
                    itemTransRecordsTimeTv.text = it
                }

            }
        } catch (e: Exception) {
            // Binding errors are ignored
        }
    }


}
