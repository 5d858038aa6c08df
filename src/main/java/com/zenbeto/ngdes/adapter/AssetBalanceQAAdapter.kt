/*
 * Renders a flat list of strings as alternating question and answer bubbles. Position parity alone
 * decides the role: even positions are questions and odd positions are answers. The list must
 * therefore be ordered Q, A, Q, A, with no other markers. Question styling depends on the global
 * night flag.
 */
package com.zenbeto.ngdes.adapter

import android.graphics.Typeface
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.databinding.ViewAssetBalanceQaBinding
import com.zenbeto.ngdes.experimental.OntradeViewHolder
import com.zenbeto.ngdes.utils.textColor

/**
 * 余额宝问题流水
 */
class AssetBalanceQAAdapter(val dataSource: List<String>) :
    RecyclerView.Adapter<OntradeViewHolder<ViewAssetBalanceQaBinding>>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OntradeViewHolder<ViewAssetBalanceQaBinding> =
        OntradeViewHolder.inflate(parent, R.layout.view_asset_balance_qa)

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(
        holder: OntradeViewHolder<ViewAssetBalanceQaBinding>,
        position: Int
    ) {
        val item = dataSource[position]
        holder.binding.apply {
            // The badge letter and its background come from position, not content, so a missing
            // answer shifts every later item into the wrong role.
            qaType.also {
                if (position % 2 == 0) {
                    qaType.setBackgroundResource(R.drawable.bg_circle_gray)
                    qaType.text = "Q"
                } else {
                    qaType.setBackgroundResource(R.drawable.bg_circle)
                    qaType.text = "A"
                }
            }

            qaContext.text = item
            if (position % 2 == 0) {
                // GlobalValue.isNight is force-unwrapped, so binding throws if it has not been set
                // yet.
                qaContext.apply {
                    setBackgroundResource(
                        if (GlobalValue.isNight!!) R.drawable.background_fillet_circle_grey_night
                        else R.drawable.background_fillet_circle_grey
                    )
                    textColor(if (GlobalValue.isNight!!) R.color.text_000000_night else R.color.text_000000)
                    // Bold is set for questions and DEFAULT is restored for answers, because
                    // recycled holders keep the typeface from their last bind.
                    typeface = Typeface.DEFAULT_BOLD
                }
            } else {
                qaContext.apply {
                    // The answer background is the same in both modes; only its text colour
                    // follows the night flag.
                    setBackgroundResource(R.drawable.background_fillet_circle_lightblue)
                    textColor(if (GlobalValue.isNight!!) R.color.text_606266_night else R.color.text_606266)
                    typeface = Typeface.DEFAULT
                }
            }
        }
    }

}
