/*
 * Runs one form for either putting funds into a balance-profit savings product or redeeming them,
 * chosen by an int extra that init reads before it sets labels and visibility. init also wires the
 * amount field, the fill-all button and the confirm dialog, then registers the view model
 * observers; onResume calls refreshData, which requests account data and redraws the time labels.
 * The saving-data and balance observers write amountBalance, which getMaxAvailable returns as the
 * cap for input checks. When the user confirms the dialog, applyConfirm sends the request, and
 * applyConfirm turning 1 opens the records screen and clears the form.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.AssetBalanceProfitModel
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.dialogs.AssetBalanceProfitApplyConfirmDialog
import com.zenbeto.ngdes.experimental.afterTextChanged
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.formatDate
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatPercentage
import com.zenbeto.ngdes.utils.limitInputDecimals
import com.zenbeto.ngdes.utils.toast
import kotlinx.android.synthetic.main.activity_asset_balance_profit_apply.*
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class AssetBalanceProfitApplyActivity : SkinBaseActivity() {

    override fun setLayout(): Int {
        return R.layout.activity_asset_balance_profit_apply
    }

    /**
     * Upper limit for the typed amount; until an observer replaces this "0", any positive entry
     * compares as over the limit.
     */
    private var amountBalance: String = "0"

    /**
     * Lazy, so the view model is first fetched inside init, once the activity can act as its
     * owner.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(AssetBalanceProfitModel::class.java)
    }

    var purchaseType = AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_APPLY

    override fun init() {
        val intent = intent
        if (intent != null) {
            // A missing extra falls back to apply mode; any other value takes the redemption
            // branch below.
            purchaseType = intent.getIntExtra("TAG_PURCHASE_TYPE",
                    AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_APPLY)
            if (purchaseType == AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_APPLY) {
                balance_profit_type_title_tv.text = getString(R.string.labelAssetBalanceProfitApply)
                balance_profit_amount_tv.text = getString(R.string.labelAssetBalanceProfitApplyAmount)
                asset_balance_profit_amount_et.hint = getString(R.string.hint_asset_balance_profit_apply_amount)
                balance_profit_rate_title_tv.text = getString(R.string.label_asset_balance_profit_rate_year)
                balance_profit_rate_year_tv.visibility = View.VISIBLE
                balance_profit_redemption_limit_tv.visibility = View.GONE
                layout_apply_profit.visibility = View.VISIBLE
                buttonApply.text = getString(R.string.labelAssetBalanceProfitApply)
                balance_profit_earn_expect_day_tv.text = getString(R.string.msg_asset_balance_profit_earn_expect,
                        getString(R.string.msg_default_content),
                        getString(R.string.labelUSDT))
            } else {
                // Redemption shows a daily redemption limit in place of the yearly rate and hides
                // the interest and process layouts.
                balance_profit_type_title_tv.text = getString(R.string.labelAssetBalanceProfitRedemption)
                balance_profit_apply_time_type_tv.text = getString(R.string.label_asset_balance_profit_redemption_time)
                balance_profit_earn_time_type_tv.text = getString(R.string.label_asset_balance_profit_received_instant)
                balance_profit_amount_tv.text = getString(R.string.labelAssetBalanceProfitRedemptionAmount)
                asset_balance_profit_amount_et.hint = getString(R.string.hint_asset_balance_profit_redemption_amount)
                balance_profit_rate_title_tv.text = getString(R.string.label_asset_balance_profit_redemption_limit)
                balance_profit_rate_year_tv.visibility = View.GONE
                balance_profit_redemption_limit_tv.visibility = View.VISIBLE
                layout_apply_profit.visibility = View.GONE
                buttonApply.text = getString(R.string.labelAssetBalanceProfitRedemption)
                balance_profit_process_layout.visibility = View.GONE
            }
        }
        balance_profit_all_tv.onTap {
            // Fills the field with the current cap at 4 decimals; setSelection puts the cursor at
            // the end, and the new text passes through the afterTextChanged check below.
            asset_balance_profit_amount_et.setText(getMaxAvailable().formatDecimalNoComma(4))
            asset_balance_profit_amount_et.setSelection(asset_balance_profit_amount_et.length())
        }
        buttonApply.onTap {
            // The dialog opens only once saving data has loaded, otherwise the tap does nothing;
            // its callback runs applyConfirm.
            viewModel.assetSavingData.value?.let { accountBean ->
                val dialog = AssetBalanceProfitApplyConfirmDialog.instance(
                        purchaseType,
                        asset_balance_profit_amount_et.text.toString() ?: "0",
                        accountBean.coin ?: getString(R.string.labelUSDT),
                        accountBean.rate ?: "0"
                ) {
                    applyConfirm()
                }
                dialog.show(supportFragmentManager)
            }
        }
        balance_profit_apply_available_tv.hint = getString(R.string.labelTransferInternalBalance,
                getString(R.string.msg_default_content),
                getString(R.string.labelUSDT))

        // Set touch event handler on parent view
        layoutParent.setOnTouchListener { view, _ ->
            UIUtil.hideKeyboard(this, view)
            // Returning false leaves the touch unconsumed after the keyboard is hidden.
            false
        }
        asset_balance_profit_amount_et.afterTextChanged {
            // Empty text resets the expected-earnings line to its default and disables the button.
            if (it != null && it.isNotEmpty()) {
                limitInputDecimals(asset_balance_profit_amount_et, 4, getMaxAvailable()) {
                    val amount = it
                    // With a cap of "10.5", entering "12" compares greater, so a mode-specific
                    // toast appears and the button is disabled.
                    if (BigDecimal(amount).compareTo(BigDecimal(getMaxAvailable())) > 0) {
                        if (purchaseType == AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_APPLY) {
                            ToastUtil.showMessage(R.string.tips_asset_balance_profit_exceed_apply)
                        } else {
                            ToastUtil.showMessage(R.string.tips_asset_balance_profit_exceed_redemption)
                        }
                        buttonApply.isEnabled = false
                    } else {
                        // Zero such as "0.0000" keeps the button disabled; only a positive amount
                        // within the cap updates the expected earnings and enables it.
                        if (BigDecimal(amount).compareTo(BigDecimal.ZERO) <= 0) {
                            buttonApply.isEnabled = false
                        } else {
                            setExceptInterest(amount)
                            buttonApply.isEnabled = true
                        }
                    }
                }
            } else {
                balance_profit_earn_expect_day_tv.text = getString(R.string.msg_asset_balance_profit_earn_expect,
                        getString(R.string.msg_default_content),
                        getString(R.string.labelUSDT))
                buttonApply.isEnabled = false
            }
        }

        common_title_back.onTap {
            onBackPressed()
        }
        // Observers are registered once here; later data arrives through the fetches in onResume.
        subscribData()
    }

    private fun refreshData() {
        viewModel.getBalanceProfitAccountData()
        if (purchaseType == AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_APPLY) {
            // The wallet balance is fetched only in apply mode, since the redemption cap comes
            // from the saving account data.
            viewModel.getWalletAccountData(TransferAccountType.WALLET.flag)
        }
        setApplyTime()
    }

    private fun setApplyTime() {
        val currentTimestamp = Calendar.getInstance().timeInMillis
        // Uses 16:00 on the current day as the border. At 17:30 the interest start shows tomorrow
        // at 16:00 and earnings the day after; at 09:00 they show today and tomorrow at 16:00.
        // 86400 * 1000 ms is one day and fits in an Int.
        if (purchaseType == AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_APPLY) {
            val borderDateStr =
                formatDate("yyyy-MM-dd", currentTimestamp.toString()) + " 16:00"
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val borderDate = format.parse(borderDateStr)
            balance_profit_apply_time_tv.text = formatDate("yyyy-MM-dd HH:mm", currentTimestamp.toString())
            val cal = Calendar.getInstance()
            val calTime = cal.time
            if (calTime.after(borderDate)) {
                balance_profit_interest_time_tv.text =
                    formatDate("yyyy-MM-dd", (currentTimestamp + (86400 * 1000)).toString()) + " 16:00"
                balance_profit_earn_time_tv.text =
                    formatDate("yyyy-MM-dd", (currentTimestamp + (2 * 86400 * 1000)).toString()) + " 16:00"
            } else {
                balance_profit_interest_time_tv.text =
                    formatDate("yyyy-MM-dd", currentTimestamp.toString()) + " 16:00"
                balance_profit_earn_time_tv.text =
                    formatDate("yyyy-MM-dd", (currentTimestamp + (86400 * 1000)).toString()) + " 16:00"
            }
        } else {
            // Redemption shows only the current date for both application and receipt.
            balance_profit_apply_time_tv.text = formatDate("yyyy-MM-dd", currentTimestamp.toString())
            balance_profit_earn_time_tv.text = formatDate("yyyy-MM-dd", currentTimestamp.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so balances and times are current again after returning from the
        // records screen.
        refreshData()
    }

    //预期收益
    internal fun setExceptInterest(inputNum: String) {
        viewModel?.assetSavingData?.value?.rate?.let {
            // Daily expectation is amount × rate / 365, cut to 8 decimals with rounding down, then
            // shown at 4 decimals. For 1000 at rate 0.05 it is 50 / 365 = 0.13698630 before
            // formatting. Nothing changes while rate is null.
            val yearlyInteres = BigDecimal(inputNum).multiply(BigDecimal(it)).divide(BigDecimal(365),8, RoundingMode.DOWN)
            balance_profit_earn_expect_day_tv.text = getString(R.string.msg_asset_balance_profit_earn_expect,
                    yearlyInteres.toString().formatDecimalNoComma(4),
                    viewModel?.assetSavingData?.value?.coin)
        }
    }

    internal fun applyConfirm() {
        // Nothing is sent until the coin is known; the raw field text is passed as the amount.
        viewModel.assetSavingData.value?.coin?.let { coin ->
            if (purchaseType == AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_APPLY) {
                viewModel.applySaving(
                        asset_balance_profit_amount_et.text.toString(),
                        coin)
            } else {
                viewModel.applyRedemption(
                        asset_balance_profit_amount_et.text.toString(),
                        coin)
            }
        }
    }

    internal fun getMaxAvailable(): String {
        // Both modes return amountBalance; the difference between modes lies in which observer
        // filled it.
        return if (purchaseType == AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_APPLY) {
            amountBalance
        } else {
            amountBalance
        }
    }

    private fun subscribData() {
        viewModel.applyConfirm.observe(this, Observer {
            it?.let {
                // A value of 1 means the request succeeded; setting it back to 0 keeps LiveData
                // from replaying the navigation and reset when this observer becomes active again.
                if (it == 1) {
                    val intent = Intent(this, AssetBalanceProfitRecordsActivity::class.java)
                    startActivity(intent)
                    asset_balance_profit_amount_et.setText("")
                    // Resets the expectation line to a fixed "0.0000" with the USDT label instead
                    // of the account coin.
                    balance_profit_earn_expect_day_tv.text = getString(R.string.msg_asset_balance_profit_earn_expect, "0.0000", getString(R.string.labelUSDT))
                    viewModel.applyConfirm.value = 0
                }
            }
        })
        viewModel.assetSavingData.observe(this, Observer { assetsBean ->
            assetsBean?.let {
                // In redemption mode the cap starts as the held amount and, when a daily maximum
                // exists, becomes the smaller of the two at 4 decimals: amount 120 with a maximum
                // of 50 gives 50, and with 200 gives 120.
                if (purchaseType == AssetBalanceProfitApplyConfirmDialog.PURCHASE_TYPE_REDEMPTION) {
                    it.amount?.let { amount ->
                        balance_profit_apply_available_tv.text = getString(R.string.labelTransferInternalBalance,
                                amount.formatDecimalNoComma(4),
                                it.coin ?: getString(R.string.labelUSDT))
                        amountBalance = amount
                    }
                    it.redemptionDayMax?.let { redempMax ->
                        balance_profit_redemption_limit_tv.text = redempMax.formatDecimalNoComma(4)
                        amountBalance = if (redempMax.formatDecimalNoComma(4).toBigDecimal() > (it.amount?:"0").formatDecimalNoComma(4).toBigDecimal()) {
                            (it.amount?:"0").formatDecimalNoComma(4)
                        } else {
                            redempMax.formatDecimalNoComma(4)
                        }
                    }
                } else {
                    // In apply mode only the yearly rate is shown, formatted as a percentage with
                    // 2 decimals; a null rate clears the text.
                    balance_profit_rate_year_tv.text = it.rate?.let { ite ->
                        ite.formatDecimalNoComma(4).toDouble().formatPercentage(2)
                    }
                }
            }
        })

        viewModel.availBalance.observe(this, Observer { datas ->
            datas?.let {
                // Sets the cap to the reported available balance, which is the cap source in apply
                // mode.
                amountBalance = it
                balance_profit_apply_available_tv.text = getString(R.string.labelTransferInternalBalance,
                        amountBalance.formatDecimalNoComma(4),
                        getString(R.string.labelUSDT))
            }
        })

        viewModel.resourceId.observe(this, Observer {
            // Only positive resource ids become toasts; null and 0 are ignored.
            if ((it ?: 0) > 0) toast(it)
        })

        viewModel.isLoading.observe(this, Observer {
            // Shows or hides the progress indicator as loading state changes.
            if (it) progressShow() else progressDismis()
        })

    }
}
