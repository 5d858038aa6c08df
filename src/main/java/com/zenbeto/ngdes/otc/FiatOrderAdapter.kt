/*
 * Shows each EntrustmentInfoBean in the list as a view_fiat_order row: the completion rate, the
 * volume, the price and the limit range, the payment-type icons, and a trade button styled by
 * direction. The adapter keeps the list it is given and reads it again on every count and bind.
 * Tapping a row's button passes that row's bean to the trade callback.
 */
package com.zenbeto.ngdes.otc

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.EntrustmentInfoBean
import com.zenbeto.ngdes.databinding.ViewFiatOrderBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimal
import com.zenbeto.ngdes.utils.formatPercentage

class FiatOrderAdapter(
    private val dataSource: ArrayList<EntrustmentInfoBean>,
    val trade: (EntrustmentInfoBean) -> Unit
) : RecyclerView.Adapter<OntradeViewHolder<ViewFiatOrderBinding>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OntradeViewHolder<ViewFiatOrderBinding> {
        return OntradeViewHolder.inflate(parent, R.layout.view_fiat_order)
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: OntradeViewHolder<ViewFiatOrderBinding>, position: Int) {
        holder.binding.apply {
            val item = dataSource[position]

            order = item
            // A null compleRate is treated as "0", so the rate still renders. It is formatted as a
            // percentage with zero decimals.
            textViewRate.text = (item.compleRate ?: "0").toDouble().formatPercentage(0)

            textViewVolume.text = String.format(
                root.resources.getString(R.string.labelHowManyUSDT),
                item.volume.toString().formatDecimal(4)
            )

            // Holders are recycled, so every icon is hidden first. Otherwise icons from a
            // previously bound row would stay visible on this one.
            imageViewBankCard.isVisible = false
            imageViewAlipay.isVisible = false
            imageViewWechat.isVisible = false

            // Each icon shows when payments holds its type: "0" bank card, "1" Alipay, "2" WeChat.
            // Null payments leave all icons hidden.
            item.payments?.let {
                imageViewBankCard.isVisible = it.contains("0")
                imageViewAlipay.isVisible = it.contains("1")
                imageViewWechat.isVisible = it.contains("2")
            }

            // Renders "lower-upper". Each bound is formatted to 2 decimals and wrapped in the same
            // CNY label template, so the template appears twice.
            textViewFiatLimit.text = "${String.format(root.resources.getString(R.string.labelHowManyCNY), item.limitLower.toString().formatDecimal(2))}" +
                    "-${String.format(root.resources.getString(R.string.labelHowManyCNY), item.limitUpper.toString().formatDecimal(2))}"

            buttonTrade.apply {
                val drawable = root.resources.getDrawable(R.drawable.background_button_outlined_main_style, null)
                // Direction "0" gets the 4C5B7A tint and the sell label. Any other value,
                // including null, falls to the blue tint and the buy label.
                when (item.direction) {
                    "0" -> {
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(root.context, R.color.background_4C5B7A))
                        background = drawable
                        text = root.resources.getString(R.string.labelSellFiat)
                    }
                    else -> {
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(root.context, R.color.colorBlue))
                        background = drawable
                        text = root.resources.getString(R.string.labelBuyFiat)
                    }
                }

                // The listener is set again on every bind, so the closure captures this position's
                // item rather than the one a recycled holder last showed.
                onTap { trade(item) }
            }

            // The price uses the same CNY template and 2-decimal formatting as the limit bounds.
            textViewPrice.text = String.format(root.resources.getString(R.string.labelHowManyCNY), item.price.toString().formatDecimal(2))
        }
    }
}
