/*
 * Loads one balance-profit record by the id passed in the intent and fills the detail views from
 * the model's savingRecordDetailBean. init requests the record before subscribing; LiveData still
 * delivers the latest values once the observers attach. When needRefresh turns true, the bean is
 * displayed, the progress dialog is closed and the flag is reset to false so it is handled once.
 * The record's type code picks the label and sign of the amount header, and type "3" swaps the
 * amount section for an interest section.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.AssetBalanceProfitModel
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.SavingRecordDetailBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatPercentage
import kotlinx.android.synthetic.main.activity_asset_balance_profit_records_detail.*

class AssetBalanceProfitRecordsDetailActivity: SkinBaseActivity() {

    private val viewModel: AssetBalanceProfitModel by lazy {
        ViewModelProviders.of(this).get(AssetBalanceProfitModel::class.java)
    }

    override fun setLayout(): Int = R.layout.activity_asset_balance_profit_records_detail

    override fun init() {
        common_title_back.onTap {
            onBackPressed()
        }
        intent?.run {
            val id = getStringExtra("id")
            // Without an id extra no request is made, and the views keep their layout defaults.
            if (id != null) {
                viewModel.getSavingRecordDetail(id)
            }
        }
        subscribData()
    }

    private fun subscribData() {
        viewModel.needRefresh.observe(this, Observer {
            when(it) {
                true -> {
                    val savingRecordDetailBean = viewModel.savingRecordDetailBean
                    if(savingRecordDetailBean != null) {
                        displayData(savingRecordDetailBean)
                    }
                    progressDismis()
                    // Resetting to false makes the observer ignore the value LiveData replays
                    // later, for example when the activity becomes active again.
                    viewModel.needRefresh.value = false
                }
                else -> {}
            }
        })
        viewModel.isLoading.observe(this, Observer {
            when(it) {
                // Here isLoading drives a progress dialog rather than a refresh spinner.
                true -> { progressShow() }
                else -> { progressDismis() }
            }
        })
    }

    private fun displayData(info: SavingRecordDetailBean) {
        info.run {
            // Each field is applied only when non-null, so a missing field leaves the view's text
            // from the layout.
            coin?.let {
                balance_profit_coin_tv.text = it
            }
            status?.let {
                // Status "2" shows done; every other value, including unknown codes, shows
                // unfinished.
                balance_profit_state_tv.setText(
                    when(it) {
                        "2" -> R.string.labelDone
                        else -> R.string.labelUnfinish
                    }
                )
            }
            amount?.let {
                balance_profit_amount_tv.text = formatDecimalNoComma(it, 4)
            }
            createTime?.let {
                balance_profit_time_tv.text = it
            }
            type?.let {
                val amountTitle = balance_profit_amount_title_tv
                when(it) {
                    "1" -> {
                        balance_profit_type_tv.text = getString(R.string.labelAssetBalanceProfitApply)
                        // Apply and interest records get a "+" prefix and redemption a "-". A null
                        // amount is formatted as "0" and a null coin falls back to the USDT label,
                        // so amount "5" with no coin shows "+", the formatted 5, then the USDT
                        // label.
                        amountTitle.text = "+${formatDecimalNoComma(amount ?: "0", 4)} ${coin?:getString(R.string.labelUSDT)}"
                    }
                    "2" -> {
                        balance_profit_type_tv.text = getString(R.string.labelAssetBalanceProfitRedemption)
                        amountTitle.text = "-${formatDecimalNoComma(amount ?: "0", 4)} ${coin?:getString(R.string.labelUSDT)}"
                    }
                    "3" -> {
                        balance_profit_type_tv.text = getString(R.string.labelInterest)
                        amountTitle.text = "+${formatDecimalNoComma(amount ?: "0", 4)} ${coin?:getString(R.string.labelUSDT)}"
                        // Interest records hide the amount layout and show the interest layout
                        // instead, filled with the earned amount, the accrued total and the rate.
                        balance_profit_interest_layout.visibility = LinearLayout.VISIBLE
                        balance_profit_amount_layout.visibility = LinearLayout.GONE
                        amount?.run {
                            // The earned figure is the same amount value used in the header above.
                            balance_profit_interest_earn_tv.text = formatDecimalNoComma(this, 4)
                        }
                        accruingInterest?.run {
                            balance_profit_interest_total_tv.text = formatDecimalNoComma(this, 4)
                        }
                        rate?.run {
                            // rate arrives as a string and is converted to a Double before being
                            // formatted as a percentage.
                            balance_profit_interest_rate_tv.text = toDouble().formatPercentage(2)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

}
