/*
 * Binds each FiatOrderDetailBean to one data-bound row, turning the string codes for trade
 * direction and status into label and colour resources, with night colours chosen from
 * GlobalValue.isNight. The list is held by reference, so the owner changes it and calls notify;
 * getItemCount simply follows its size. A row click reports that bean's otcOrderId to the supplied
 * callback.
 */
package com.zenbeto.ngdes.otc

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.FiatOrderDetailBean
import com.zenbeto.ngdes.databinding.ViewFiatOrderRecordBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.onClick

class FiatOrderRecordsAdapter(
    val dataSource: ArrayList<FiatOrderDetailBean>,
    val onItemClicked: (Long) -> Unit
) : RecyclerView.Adapter<OntradeViewHolder<ViewFiatOrderRecordBinding>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OntradeViewHolder<ViewFiatOrderRecordBinding> {
        return OntradeViewHolder.inflate(parent, R.layout.view_fiat_order_record)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(
        holder: OntradeViewHolder<ViewFiatOrderRecordBinding>,
        position: Int
    ) {
        val binding = holder.binding
        val bean = dataSource[position]
        // Sets the bean on the binding, then fills the status and direction views directly with
        // their code-derived text and colours.
        binding.item = bean
        binding.textViewStatus.setText(bean.statusName)
        binding.textViewStatus.setTextColor(
            binding.root.resources.getColor(
                statusColor(bean)
            )
        )
        binding.textViewDirection.setText(directionName(bean))
        binding.textViewDirection.setTextColor(
            binding.root.resources.getColor(
                directionColor(bean)
            )
        )
        // Price and turnover are requested with 2 decimals, volume with 4.
        binding.fiatOrderRecordPrice.setText(bean.price.toString().formatDecimalNoComma(2))
        binding.fiatOrderRecordVolume.setText(bean.volume.toString().formatDecimalNoComma(4))
        binding.fiatOrderRecordTurnover.setText(bean.turnover.toString().formatDecimalNoComma(2))

        // Set on every bind, so a recycled row replaces its old listener and reports the bean it
        // now shows.
        binding.root.onClick { onItemClicked.invoke(bean.otcOrderId) }
    }

    /**
     * Only "0" (buy) is blue; any other code, null included, gets the neutral text colour for the
     * current theme.
     */
    private fun directionColor(bean: FiatOrderDetailBean) =
        when (bean.tradeDirection) {
            "0" -> R.color.colorBlue
            else -> if (GlobalValue.isNight!!) R.color.text_000000_night else R.color.text_000000
        }

    /**
     * "2" and "9" are greyed out; every other status, such as "0" or "8", is blue.
     */
    private fun statusColor(bean: FiatOrderDetailBean) =
        when (bean.status) {
            "2", "9" -> if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399
            else -> R.color.colorBlue
        }

    private fun directionName(bean: FiatOrderDetailBean) =
        when (bean.tradeDirection) {
            "0" -> R.string.labelBuyFiat
            else -> R.string.labelSellFiat
        }

    /**
     * For example, "8" maps to the timeout label, while "9" or any unlisted code falls to
     * cancelled.
     */
    private fun statusName(bean: FiatOrderDetailBean) =
        when (bean.status) {
            "0" -> R.string.labelFiatWaitingPay
            "1" -> R.string.labelFiatWaitingReleaseCoin
            "2" -> R.string.labelDone
            "8" -> R.string.labelFiatTimeOut
            else -> R.string.labelFiatCancelled
        }
}
