/*
 * Renders asset transfer records as RecyclerView rows that all share one layout. The adapter-wide
 * transType decides how each row's type label is built. On each bind, onBindViewHolder picks a
 * direction label from opType or from transactionType, formats the amount, status and time, and
 * wires the row tap and cancel tap back to the caller's callbacks. The cancel button is hidden at
 * the start of each bind and shown only for status "1" records in the cases that allow cancelling.
 * Because dataSource and transType are read on each bind, a caller that changes them must notify
 * the adapter so visible rows are rebound.
 */
package com.zenbeto.ngdes.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.AssetTransferRecordBean
import com.zenbeto.ngdes.databinding.ViewAssetFlowRecordsBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatTimeStr2Str
import java.util.ArrayList

/**
 * transType is a var shared by every row, so changing it switches how all rows label themselves
 * the next time they are bound.
 */
class TransferRecordsInternalAdapter(
    val dataSource : ArrayList<AssetTransferRecordBean>,
    var transType:TransferType,
    private var onItemClicked:(AssetTransferRecordBean)->Unit,
    private var onCancelClicked:(AssetTransferRecordBean)->Unit,
) : RecyclerView.Adapter<OntradeViewHolder<ViewAssetFlowRecordsBinding>>(){

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OntradeViewHolder<ViewAssetFlowRecordsBinding> =
        OntradeViewHolder.inflate(parent, R.layout.view_asset_trans_records)

    /**
     * The row count follows dataSource directly, and the positions passed to onBindViewHolder
     * index into it.
     */
    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(
        holder: OntradeViewHolder<ViewAssetFlowRecordsBinding>,
        position: Int
    ) {
        /**
         * 兼容资金划转、系统内划转、内部划转
        */
        val data = dataSource[position]
        holder.binding.apply {
            // Rows are recycled, so the cancel button is reset to hidden before any branch can
            // show it; otherwise a row that once held a cancellable record would keep showing the
            // button.
            itemTransCancel.visibility = View.GONE
            // In the TRANSATION case the label comes from opType: "0" gives the change-in label
            // and "1" the change-out label.
            if(transType == TransferType.TRANSATION){
                // 划转
                when(data.opType){
                    "0" -> itemTransRecordsTypeTv.text = root.resources.getString(R.string.labelAssetTypeChangeIn)
                    "1" -> itemTransRecordsTypeTv.text = root.resources.getString(R.string.labelAssetTypeChangeOut)
                }
                // Only status "1", which getTransferStatus shows as waiting for authorization,
                // gets a visible cancel button here, and the tap listener is attached just for
                // those records.
                if(data.transactionStatus == "1"){
                    itemTransCancel.visibility = View.VISIBLE
                    itemTransCancel.onTap {
                        onCancelClicked(data)
                    }
                }
            }else if(transType == TransferType.TRANSFERWALLET){
                // In the TRANSFERWALLET case the label is source, then label_to, then destination,
                // joined with no separator. For example, "5" yields labelExchange + label_to +
                // labelSpot. Any code not listed falls back to labelUnKnown.
                itemTransRecordsTypeTv.text =
                    when(data.transactionType){
                        // 系统内划转
                        "3" -> root.resources.getString(R.string.labelExchange) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelContract)
                        "4" -> root.resources.getString(R.string.labelContract) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelExchange)
                        "5" -> root.resources.getString(R.string.labelExchange) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelSpot)
                        "6" -> root.resources.getString(R.string.labelSpot) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelExchange)
                        "8" -> root.resources.getString(R.string.labelSpot) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelContract)
                        "7" -> root.resources.getString(R.string.labelContract) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelSpot)
                        "17" -> root.resources.getString(R.string.labelContract) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelContract)
                        "21" -> root.resources.getString(R.string.labelContract) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelPerpetual)
                        "19" -> root.resources.getString(R.string.labelPerpetual) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelSpot)
                        "20" -> root.resources.getString(R.string.labelPerpetual) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelExchange)
                        "22" -> root.resources.getString(R.string.labelSpot) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelPerpetual)
                        "18" -> root.resources.getString(R.string.labelPerpetual) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelContract)
                        "23" -> root.resources.getString(R.string.labelExchange) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelPerpetual)
                        "30" -> root.resources.getString(R.string.labelPerpetual) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelPerpetual)

                        // 内部划转
                        "9" -> {
                            // Among the TRANSFERWALLET codes only "9" offers cancelling, and again
                            // only while the status is "1". The block shows the button as a side
                            // effect before yielding its label.
                            if(data.transactionStatus == "1"){
                                itemTransCancel.visibility = View.VISIBLE
                                itemTransCancel.onTap {
                                    onCancelClicked(data)
                                }
                            }
                            // This last expression is the value of the "9" branch and becomes the
                            // row's type text.
                            root.resources.getString(R.string.labelExchange) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.tabFiat)
                        }
                        "10" -> root.resources.getString(R.string.tabFiat) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelExchange)
                        "11" -> root.resources.getString(R.string.labelContract) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.tabFiat)
                        "12" -> root.resources.getString(R.string.tabFiat) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelContract)
                        "13" -> root.resources.getString(R.string.labelSpot) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.tabFiat)
                        "14" -> root.resources.getString(R.string.tabFiat) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelSpot)
                        "24" -> root.resources.getString(R.string.labelPerpetual) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.tabFiat)
                        "25" -> root.resources.getString(R.string.tabFiat) + root.resources.getString(R.string.label_to) + root.resources.getString(R.string.labelPerpetual)
                        else -> root.resources.getString(R.string.labelUnKnown)
                    }
            }

            // Tapping anywhere on the row reports the whole record. The listener is replaced on
            // each bind, so a recycled row reports its current record.
            parentLayout.onTap {
                onItemClicked(data)
            }

            // A null amount is formatted as "0" so this text is always set; the value goes through
            // formatDecimalNoComma with the argument 4.
            itemTransRecordsAmountTv.text = (data.transactionAmount ?: "0").formatDecimalNoComma(4)
            // TRANSATION 资金划转 TRANSFERWALLET 内部划转
            // status  1.等待授权 2.已完成 3.划转失败 4.已取消 5.已拒绝
            data.transactionStatus?.let {
                // This runs only for a non-null status; getTransferStatus turns the code into a
                // localized label.
                itemTransRecordsStateTv.text = getTransferStatus(root,it)
            }
            data.transactionTime?.let {
                // The time string is read with the seconds pattern and shown with the pattern that
                // drops the seconds field.
                itemTransRecordsTimeTv.setText(formatTimeStr2Str("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", it))
            }
        }
    }

    /**
     * 获取划转状态: 1.等待授权 2.已完成 3.划转失败 4.已取消 5.已拒绝
     */
    private fun getTransferStatus(root:View, transactionStatus: String?): String {
        // Any status outside "1" to "5", including null, falls back to the
        // waiting-for-authorization label, the same text as "1".
        return when(transactionStatus){
            "1" -> root.resources.getString(R.string.labelWatingForAuthorizing)
            "2" -> root.resources.getString(R.string.labelDone)
            "3" -> root.resources.getString(R.string.labelTransferFail)
            "4" -> root.resources.getString(R.string.labelFiatCancelled)
            "5" -> root.resources.getString(R.string.labelRefuse)
            else -> root.resources.getString(R.string.labelWatingForAuthorizing)
        }
    }

}
