/*
 * Builds two pager pages from one inflated layout and fills both with the same optional
 * saving-account data. Position 0 shows one section and position 1 shows the other. Money amounts
 * go through getText, which masks them according to a preference. Taps on either section report
 * the page position to the caller's callback.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.SavingAccountBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatPercentage

class AssetBalanceProfitPagerAdapter(
    private val savingData: SavingAccountBean?,
    private val onItemClickListener: (position: Int) -> Unit
) : PagerAdapter() {
    override fun getCount(): Int = 2

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        // The layout is inflated from the application context with no parent; it is attached to
        // the container only at the end of this method.
        val mView: View = LayoutInflater.from(NgdesApplication.getInstance())
            .inflate(R.layout.view_asset_balance_profit, null)
        val layoutBalanceProfitShow: LinearLayout =
            mView.findViewById(R.id.layout_asset_balance_profit_show)
        val layoutBalanceProfitDetail: LinearLayout =
            mView.findViewById(R.id.layout_asset_balance_profit_detail)
        // With getCount fixed at 2, position 0 shows the summary section and position 1 shows the
        // detail section.
        if (position % 2 == 0) {
            layoutBalanceProfitShow.visibility = View.VISIBLE
            layoutBalanceProfitDetail.visibility = View.GONE
        } else {
            layoutBalanceProfitShow.visibility = View.GONE
            layoutBalanceProfitDetail.visibility = View.VISIBLE
        }
        // A null bean leaves every text view as the layout defines it; only the visibility and the
        // tap handlers are still set.
        savingData?.let { item ->
            val tvBalanceProfitRate: TextView = mView.findViewById(R.id.balance_profit_rate_tv)
            val tvBalanceProfitTotal: TextView = mView.findViewById(R.id.balance_profit_total_tv)
            val tvBalanceProfitLastEarn: TextView =
                mView.findViewById(R.id.balance_profit_lastearn_tv)
            val tvBalanceProfitTotalEarn: TextView =
                mView.findViewById(R.id.balance_profit_totalearn_tv)
            // The rate is formatted to 4 decimals, parsed back to a Double, then given to
            // formatPercentage(2). It is never masked by getText.
            item.rate?.let { rate ->
                tvBalanceProfitRate.text = mView.resources.getString(
                    R.string.msg_asset_balance_profit_rate_year,
                    formatDecimalNoComma(rate, 4).toDouble().formatPercentage(2)

                )

            }
            item.amount?.let { amount ->
                tvBalanceProfitTotal.text = getText(formatDecimalNoComma(amount, 4))
            }

            // Unlike amount, a null lastInterest or earnedInterest still assigns the text, setting
            // it to null instead of leaving it untouched.
            tvBalanceProfitLastEarn.text =
                item.lastInterest?.let { interest -> getText(formatDecimalNoComma(interest, 4)) }
            tvBalanceProfitTotalEarn.text =
                item.earnedInterest?.let { earned -> getText(formatDecimalNoComma(earned, 4)) }
        }
        // Both sections forward the page position, so the callback can tell the summary page from
        // the detail page.
        layoutBalanceProfitShow.onTap {
            onItemClickListener.invoke(position)
        }
        layoutBalanceProfitDetail.onTap {
            onItemClickListener.invoke(position)
        }
        container.addView(mView)
        return mView
    }

    /**
     * This removes exactly the view that instantiateItem added and returned as the page object.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    // Masks the amount when showing money is turned off
    fun getText(str: String): String {
        // The preference is read when the page is built, so a page keeps its masking until it is
        // instantiated again.
        return if (!Preferences.showMeTheMoneyInAccount) {
            "****"
        } else {
            str
        }
    }

}
