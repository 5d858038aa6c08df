/*
 * Renders asset flow records as rows that show a balance, a signed amount, a time and a coin
 * label. The walletType given at construction picks which balance field and label each row shows,
 * and each record's walletOpType picks how its amount is built and signed. Both tap targets in a
 * row pass that row's record to onItemClicked. setData changes the shared dataSource in place and
 * then redraws every row.
 */
package com.zenbeto.ngdes.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.AssetFlowBean
import com.zenbeto.ngdes.databinding.ViewAssetTransFlowRecordsBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.ui.activity.AssetFlowRecordsActivity.Companion.WalletTypeEnum
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatTimeStr2Str
import java.math.BigDecimal
import java.math.RoundingMode
import timber.log.Timber

/**
 * dataSource is the same ArrayList the caller passes in, so setData's clear and addAll also change
 * the caller's list.
 */
class TransferRecordsNewAdapter(val dataSource: ArrayList<AssetFlowBean>,
                                val walletType: String,
                                private var onItemClicked: (AssetFlowBean) -> Unit )
    : RecyclerView.Adapter<OntradeViewHolder<ViewAssetTransFlowRecordsBinding>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : OntradeViewHolder<ViewAssetTransFlowRecordsBinding> =
        OntradeViewHolder.inflate(parent, R.layout.view_asset_trans_flow_records)

    override fun getItemCount(): Int { return dataSource.size }

    override fun onBindViewHolder(holder: OntradeViewHolder<ViewAssetTransFlowRecordsBinding>,
                                  position: Int) {
        val item = dataSource[position]
        holder.binding.apply {
            // Any exception ends binding for this row, and its balance, amount, time and coin are
            // then cleared.
            try {
                // walletType is matched against enum names as strings. A value that matches none
                // of the four leaves textNumber and the balance view with whatever text the
                // recycled row already held.
                when (walletType) {
                    WalletTypeEnum.WALLET_ACCOUNT.name -> {
                        textNumber.text = root.resources.getString(R.string.labelEquity)

                        // The literal "-" is shown unchanged. A null balance is formatted as "0",
                        // and any other value goes through formatDecimalNoComma with 4 as the
                        // digit argument.
                        if (item.afterBalance == "-"){
                            itemTransRecordsBalanceTv.text = item.afterBalance
                        }else {
                            itemTransRecordsBalanceTv.text =
                                formatDecimalNoComma(item.afterBalance ?: "0", 4)
                        }
                    }
                    WalletTypeEnum.OTC_ACCOUNT.name -> {
                        textNumber.text = root.resources.getString(R.string.labelEquity)

                        if (item.afterBalance == "-"){
                            itemTransRecordsBalanceTv.text = item.afterBalance
                        }else {
                            itemTransRecordsBalanceTv.text =
                                formatDecimalNoComma(item.afterBalance ?: "0", 4)
                        }
                    }
                    // Perpetual and gift wallets read afterAssert rather than afterBalance, under
                    // the labelAssetBalance label.
                    WalletTypeEnum.PERPETUAL_ACCOUNT.name -> {
                        textNumber.text = root.resources.getString(R.string.labelAssetBalance)
                        if (item.afterAssert == "-"){
                            itemTransRecordsBalanceTv.text = item.afterAssert
                        }else {
                            itemTransRecordsBalanceTv.text =
                                formatDecimalNoComma(item.afterAssert ?: "0", 4)
                        }
                    }
                    WalletTypeEnum.GIFT_ACCOUNT.name -> {
                        textNumber.text = root.resources.getString(R.string.labelAssetBalance)
                        if (item.afterAssert == "-"){
                            itemTransRecordsBalanceTv.text = item.afterAssert
                        }else {
                            itemTransRecordsBalanceTv.text =
                                formatDecimalNoComma(item.afterAssert ?: "0", 4)
                        }
                    }
                }

                // Taps on the type view and on the whole row both send the same record to the
                // callback.
                itemTransRecordsType.setOnClickListener {
                    onItemClicked(item)
                }

                parentLayout.onTap {
                    onItemClicked(item)
                }

                itemTransRecordsTypeTv.text = item.walletOpTypeName

                when (item.walletOpType) {
                    "OUT_COIN" -> {
                        // For withdrawals the amount shown is the amount plus the fee, so "10.5"
                        // and "0.2" give 10.7 before formatting. If either value is null, the text
                        // is not set. A non-numeric string makes BigDecimal throw, which ends in
                        // the catch block.
                        val transactionAmount = item.transactionAmount
                        val itemFee = item.fee
                        if (transactionAmount != null && itemFee != null) {
                            itemTransRecordsAmountTv.text =
                                formatDecimalNoComma(
                                    BigDecimal(transactionAmount)
                                        .add(BigDecimal(itemFee))
                                        .toString(),
                                    4
                                )
                        }
                    }
                    "OPEN", "OPEN_LONG", "OPEN_SHORT" -> {
                        // Open operations always get a leading "-" added in front of the formatted
                        // amount. They use RoundingMode.UP, which in java.math rounds away from
                        // zero.
                        itemTransRecordsAmountTv.text = "-" + formatDecimalNoComma(item.transactionAmount ?: "0",4, RoundingMode.UP)
                    }
                    "CLOSE_LONG", "CLOSE_SHORT", "CLOSE", "FORCE_CLOSE_SHORT", "FORCE_CLOSE_LONG" -> {
                        // amount stays zero when the amount or the fee is null, so such a row
                        // shows "+" followed by a formatted zero.
                        var amount = BigDecimal.ZERO
                        val transactionAmount = item.transactionAmount
                        val itemFee = item.fee
                        if (transactionAmount != null && itemFee != null) {
                            // The fee is formatted with RoundingMode.UP and then parsed back. The
                            // formatter's output must therefore be plain numeric text, or
                            // BigDecimal throws.
                            val fractionalPart = formatDecimalNoComma(itemFee, 4, RoundingMode.UP)
                            val fee = BigDecimal(fractionalPart)
                            // A non-positive amount is rounded away from zero and a positive one
                            // with the default mode, so both round toward the larger magnitude
                            // loss. For example, "12.5" minus a fee of "0.3" gives 12.2.
                            val totalAmount = if (BigDecimal(transactionAmount).compareTo(
                                    BigDecimal.ZERO
                                ) <= 0){
                                BigDecimal(formatDecimalNoComma(transactionAmount,4, RoundingMode.UP))
                            }else{
                                BigDecimal(formatDecimalNoComma(transactionAmount, 4))
                            }

                            amount = totalAmount.subtract(fee)
                        }
                        // Zero counts as non-negative and gets "+". A negative result already
                        // carries its own minus sign, so no sign is added.
                        if (amount >= BigDecimal.ZERO) {
                            itemTransRecordsAmountTv.text =
                                "+" + formatDecimalNoComma(amount.toString(),4)
                        } else {
                            itemTransRecordsAmountTv.text =
                                formatDecimalNoComma(amount.toString(),4, RoundingMode.UP)
                        }
                    }
                    else -> {
                        itemTransRecordsAmountTv.text =
                            formatDecimalNoComma(item.transactionAmount ?: "0", 4)
                    }
                }

                // The timestamp is reparsed from second precision to minute precision. A null
                // createTime leaves the previous text in the recycled row.
                item.createTime?.let {
                    itemTransRecordsTimeTv.text =
                        formatTimeStr2Str("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", it)
                }

                //币种
                if (item.coinType.isNullOrEmpty()) {
                    itemTransRecordsCoinTypeTv.visibility = View.GONE
                } else {
                    // The coin is whatever comes before "USDT". "BTCUSDT" splits to ["BTC", ""]
                    // and shows BTC. "USDT" gives an empty first part and is hidden. "ETH" has no
                    // separator, gives one part, and is hidden.
                    val coinType = item.coinType!!.split("USDT")
                    if (coinType.size > 1) {
                        if(coinType[0].isNotEmpty()) {
                            itemTransRecordsCoinTypeTv.visibility = View.VISIBLE
                            itemTransRecordsCoinTypeTv.text = coinType[0]
                        }else{
                            itemTransRecordsCoinTypeTv.visibility = View.GONE
                        }
                    } else {
                        itemTransRecordsCoinTypeTv.visibility = View.GONE
                    }
                }


            }catch (e:Exception){
                // The log message includes the row position so the failing record can be matched
                // to its row.
                Timber.w(e, "Failed to bind row $position")
                itemTransRecordsBalanceTv.text = ""
                itemTransRecordsAmountTv.text = ""
                itemTransRecordsTimeTv.text = ""
                itemTransRecordsCoinTypeTv.visibility = View.GONE
            }
        }
    }

    /**
     * When isOnePage is true the list is replaced, even by an empty newData, which leaves it
     * empty. When it is false, newData is appended.
     */
    fun setData(newData:ArrayList<AssetFlowBean>, isOnePage:Boolean) {
        if (isOnePage) dataSource.clear()
        if(newData.size>0) dataSource.addAll(newData)
        // Every row is redrawn, because no item ranges are reported.
        notifyDataSetChanged()
    }
}
