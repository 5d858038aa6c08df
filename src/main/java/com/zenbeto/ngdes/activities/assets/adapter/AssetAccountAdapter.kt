/*
 * Shows one card per AssetInfoBean in a RecyclerView, choosing labels and amounts by the account
 * type fixed at construction. onCreateViewHolder inflates the item layout, and ViewHolder looks up
 * each child view once. onBindViewHolder then fills the card through one of three paths: the
 * wallet path, the perpetual path (which has a separate "present" variant), or the path for any
 * other type. Each amount is formatted to four decimals with formatDecimalNoComma and then passed
 * through getText, which may mask it. setData refills the shared list in place, and a tap on a row
 * hands its bean to the callback.
 */
package com.zenbeto.ngdes.activities.assets.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.bean.AssetInfoBean
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.Preferences

import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * dataSource is kept by reference, and setData clears and refills it, so the list the caller
 * passed in changes too.
 */
class AssetAccountAdapter(
    val accountType: TransferAccountType,
    val dataSource: ArrayList<AssetInfoBean>,
    private val onItemClicked: (AssetInfoBean) -> Unit
) : RecyclerView.Adapter<AssetAccountAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val view: View = view

        /**
         * The guide layout and its text are found here, but every bind hides the guide and shows
         * the default layout.
         */
        val layoutGuide: LinearLayout = view.findViewById(R.id.asset_item_guide_layout)
        val layoutDefault: LinearLayout = view.findViewById(R.id.asset_item_default_layout)
        val tvGuide: TextView = view.findViewById(R.id.asset_item_guide_tv)

        val textCoinType: TextView = view.findViewById(R.id.textCoinType)

        val textTotalAsset: TextView = view.findViewById(R.id.textTotalAsset)
        val textTotalAssetTitle: TextView = view.findViewById(R.id.textTotalAssetTitle)
        val textRealized: TextView = view.findViewById(R.id.textRealized)
        val textRealizedName: TextView = view.findViewById(R.id.textRealizedName)
        val textFreezeAssetBalance: TextView = view.findViewById(R.id.textFreezeAssetBalance)
        val textUnrealized: TextView = view.findViewById(R.id.textUnrealized)
        val textUnrealizedName: TextView = view.findViewById(R.id.textUnrealizedName)

        /**
         * This bottom row is made visible only for perpetual rows whose assetType is not
         * "present".
         */
        val bottmLayout: LinearLayout = view.findViewById(R.id.bottmLayout)
        /**可用保证金*/
        val textAvailAsset: TextView = view.findViewById(R.id.textAvailAsset)
        /**占用保证金*/
        val textFreezeAsset: TextView = view.findViewById(R.id.textFreezeAsset)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_bottom_view_recycleview, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount() = dataSource.size

    /**
     * An empty newData keeps the current rows, but the list is still refreshed.
     */
    fun setData(newData: ArrayList<AssetInfoBean>) {
        if (newData.isNotEmpty()) {
            this.dataSource.clear()
            this.dataSource.addAll(newData)
        }
        notifyDataSetChanged()
    }
    /**
     * accountType is the same for every row, so only perpetual rows switch between two layouts.
     * Both perpetual branches set the visibility of the bottom row and the unrealized pair, so a
     * recycled holder does not keep the other variant's state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.layoutGuide.visibility = View.GONE
        holder.layoutDefault.visibility = View.VISIBLE

        val bean = dataSource[position]
        // A null or empty coinType is shown as "USDT". The "present" branch replaces this text
        // later in the same bind.
        holder.textCoinType.text = if (bean.coinType.isNullOrEmpty()) "USDT" else bean.coinType

        // The listener is reset on every bind and captures this bean, so a recycled view reports
        // its current item.
        holder.view.setOnClickListener { onItemClicked(bean) }

        when (accountType) {
            TransferAccountType.WALLET -> {
                holder.bottmLayout.visibility = View.GONE
                holder.textRealizedName.text = holder.view.resources.getString(R.string.labelAvailable)
                holder.textUnrealizedName.text = holder.view.resources.getString(R.string.labelFrozen)

                val totalAsset: String
                // If either value is missing, all three amounts show a plain "0", even when the
                // other value exists. For example, availAsset "1.5" with a null freezeAsset shows
                // 0 available.
                if (bean.availAsset.isNullOrEmpty() || bean.freezeAsset.isNullOrEmpty()) {
                    holder.textRealized.text = getText("0")
                    holder.textUnrealized.text = getText("0")
                    totalAsset = "0"
                } else {
                    holder.textRealized.text = getText(formatDecimalNoComma(bean.availAsset ?: "0", 4))
                    holder.textUnrealizedName.text = holder.view.resources.getString(R.string.labelFrozen)
                    holder.textUnrealized.text = getText(formatDecimalNoComma(bean.freezeAsset ?: "0", 4))
                    // The total is an exact BigDecimal sum, so "1.25" plus "0.5" gives 1.75 before
                    // formatting. The BigDecimal constructor throws NumberFormatException on a
                    // non-numeric string.
                    val mAdd = BigDecimal(bean.availAsset ?: "0.00").add(BigDecimal(bean.freezeAsset ?: "0.00"))
                    totalAsset = formatDecimalNoComma(mAdd.toPlainString(), 4)
                }
                holder.textTotalAsset.text = getText(totalAsset)
            }

            TransferAccountType.PERPETUAL -> {
                // A "present" row shows availAsset as its headline and used as its second figure.
                // It hides the bottom row and the unrealized pair.
                if (bean.assetType == "present") {
                    holder.bottmLayout.visibility = View.GONE

                    holder.textUnrealizedName.visibility = View.INVISIBLE
                    holder.textUnrealized.visibility = View.INVISIBLE

                    holder.textCoinType.text = holder.view.resources.getString(R.string.labelPresent)
                    holder.textTotalAssetTitle.text = holder.view.resources.getString(R.string.labelPresentAvailable)
                    holder.textRealizedName.text = holder.view.resources.getString(R.string.labelPresentUsed)

                    holder.textTotalAsset.text = getText(formatDecimalNoComma(bean.availAsset ?: "0", 4))
                    holder.textRealized.text = getText(formatDecimalNoComma(bean.used ?: "0", 4))
                } else {
                    // Any other perpetual row shows totalAsset as equity. The bottom row shows
                    // availAsset and totalUseMargin, the two side slots show unrealBalance and
                    // freezeAsset, and textFreezeAssetBalance shows walletBalance.
                    holder.bottmLayout.visibility = View.VISIBLE
                    holder.textTotalAssetTitle.text = holder.view.resources.getString(R.string.labelEquity)
                    holder.textTotalAsset.text = getText(formatDecimalNoComma(bean.totalAsset ?: "0", 4))
                    holder.textAvailAsset.text = getText(formatDecimalNoComma(bean.availAsset ?: "0", 4))
                    holder.textFreezeAsset.text = getText(formatDecimalNoComma(bean.totalUseMargin ?: "0", 4))

                    holder.textUnrealized.text = getText(formatDecimalNoComma(bean.freezeAsset ?: "0", 4))
                    holder.textUnrealizedName.text = holder.view.resources.getString(R.string.label_entrust_bond)

                    holder.textRealizedName.text = holder.view.resources.getString(R.string.labelFloatProfit)
                    holder.textRealized.text = getText(formatDecimalNoComma(bean.unrealBalance ?: "0", 4))
                    holder.textFreezeAssetBalance.text = getText(formatDecimalNoComma(bean.walletBalance ?: "0", 4))

                    holder.textUnrealizedName.visibility = View.VISIBLE
                    holder.textUnrealized.visibility = View.VISIBLE
                }
            }

            else -> {
                holder.bottmLayout.visibility = View.GONE

                val totalAsset: String
                // Unlike the wallet branch, only the total falls back, to the literal "0.0000"
                // when either value is missing. The available and frozen lines below are still
                // formatted from their own values, with "0" as the fallback.
                if (bean.availAsset.isNullOrEmpty()) {
                    totalAsset = "0.0000"
                } else {
                    if (bean.freezeAsset.isNullOrEmpty()) {
                        totalAsset = "0.0000"
                    } else {
                        val mAdd = BigDecimal(bean.availAsset ?: "0.00").add(BigDecimal(bean.freezeAsset ?: "0.00"))
                        totalAsset = formatDecimalNoComma(mAdd.toPlainString(), 4)
                    }
                }
                holder.textTotalAsset.text = getText(totalAsset)

                holder.textRealizedName.text = holder.view.resources.getString(R.string.labelAvailable)
                holder.textRealized.text = getText(formatDecimalNoComma(bean.availAsset ?: "0", 4))

                holder.textUnrealizedName.text = holder.view.resources.getString(R.string.labelFrozen)
                holder.textUnrealized.text = getText(formatDecimalNoComma(bean.freezeAsset ?: "0", 4))
            }
        }
    }
    private fun formatNum(num: String): String {
        return DecimalFormat(",##0.0000").format(num.toDouble())
    }

    /** Masks amounts when the user has hidden balances. */
    private fun getText(str: String): String {
        // The preference is read at bind time, so changing it takes effect only when rows are
        // bound again. Every amount on the card, zeros included, is masked the same way.
        return if (!Preferences.showMeTheMoneyInAccount) "****" else str
    }
}
