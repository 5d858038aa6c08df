/*
 * Bottom-anchored dialog that asks the user to confirm an apply or redemption request, showing the
 * amount with its coin plus either a start time and rate or a redemption time. Callers build it
 * through instance(), which packs type, amount, coin and rate into the fragment arguments.
 * onActivityCreated reads them back and fills whichever layout the type selects. Cancel only
 * dismisses; confirm dismisses and then runs the callback passed to the constructor, which exists
 * only on the instance built in code.
 */
package com.zenbeto.ngdes.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDate
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.formatPercentage
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.TextViewTypeface
import java.text.SimpleDateFormat
import java.util.Calendar

class AssetBalanceProfitApplyConfirmDialog(
    private val applyConfirm: () -> Unit = {}
) : BaseGravityDialog(Gravity.BOTTOM) {

    companion object {

        const val TAG_PURCHASE_TYPE = "TAG_PURCHASE_TYPE"
        const val TAG_PURCHASE_AMOUNT = "TAG_PURCHASE_AMOUNT"
        const val TAG_PURCHASE_COIN = "TAG_PURCHASE_COIN"
        const val TAG_PURCHASE_RATE = "TAG_PURCHASE_RATE"

        val PURCHASE_TYPE_APPLY = 0
        var PURCHASE_TYPE_REDEMPTION = 1
            private set

        /**
         * Arguments survive recreation, but applyConfirm does not; the restore check in
         * onActivityCreated relies on this split.
         */
        fun instance(type: Int, amount: String, coin: String, rate: String, applyConfirm: () -> Unit = {}): AssetBalanceProfitApplyConfirmDialog {
            val dialog = AssetBalanceProfitApplyConfirmDialog(applyConfirm)
            val arguments = Bundle()
            arguments.putInt(TAG_PURCHASE_TYPE, type)
            arguments.putString(TAG_PURCHASE_AMOUNT, amount)
            arguments.putString(TAG_PURCHASE_COIN, coin)
            arguments.putString(TAG_PURCHASE_RATE, rate)
            dialog.arguments = arguments
            return dialog
        }
    }

    // Overwritten from the arguments; the getString defaults below apply only when a key is
    // missing, and a missing type reads as 0, the apply type.
    private var applyType = PURCHASE_TYPE_APPLY
    private var applyAmount = "0"
    private var applyCoin = "USDT"
    private var applyRate = "0"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Tapping outside does not close the dialog, so it ends through cancel, confirm or the
        // system.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_asset_balance_profit_apply_confirm, container, false)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // A dialog restored by the system has lost its callback, so it is closed instead of shown.
        if (savedInstanceState != null) {
            dismiss()
            return
        }

        val calendar: Calendar = Calendar.getInstance()

        val currentDate = calendar.timeInMillis

        requireView().findViewById<TextViewTypeface>(R.id.asset_balance_profit_confirm_cancel).onClick {
            dismiss()
        }

        val bundle = arguments
        // With null arguments nothing below runs, so the labels, amount and confirm button stay
        // unset.
        bundle?.let {
            applyType = it.getInt(TAG_PURCHASE_TYPE)
            applyAmount = it.getString(TAG_PURCHASE_AMOUNT, "0")
            applyCoin = it.getString(TAG_PURCHASE_COIN, "USDT")
            applyRate = it.getString(TAG_PURCHASE_RATE, "0")

            // A type other than the two constants fills neither branch, yet the amount and confirm
            // button are still set.
            if (applyType == PURCHASE_TYPE_APPLY) {
                requireView().findViewById<TextViewTypeface>(R.id.balance_profit_type_title_tv).text = getString(R.string.labelAssetBalanceProfitApplyConfirm)

                requireView().findViewById<TextView>(R.id.balance_profit_amount_title_tv).text = getString(R.string.labelAssetBalanceProfitApplyAmount)

                requireView().findViewById<LinearLayout>(R.id.layout_apply).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_redemption).visibility = View.GONE


                val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                // Builds today at 16:00 in the default time zone from the same moment as
                // currentDate.
                val date = format.parse("${formatDate("yyyy-MM-dd", currentDate.toString())} 16:00")

                // After today's 16:00 cut-off the start time moves to the next day
                if (Calendar.getInstance().time.after(date)) {
                    // 3600000 * 24 adds one day, e.g. at 17:30 the shown start is tomorrow's date
                    // with 16:00, while at 15:00 it is today's.
                    requireView().findViewById<TextViewTypeface>(R.id.balance_profit_start_time_tv).text = "${formatDate("yyyy-MM-dd", (currentDate + 3600000 * 24).toString())} 16:00"
                } else {
                    requireView().findViewById<TextViewTypeface>(R.id.balance_profit_start_time_tv).text = "${formatDate("yyyy-MM-dd", currentDate.toString())} 16:00"
                }
                requireView().findViewById<TextViewTypeface>(R.id.balance_profit_rate_tv).text = formatPercentage(formatDecimalNoComma(applyRate, 4).toDouble(), 2)

            } else if (applyType == PURCHASE_TYPE_REDEMPTION) {
                requireView().findViewById<TextViewTypeface>(R.id.balance_profit_type_title_tv).text = getString(R.string.labelAssetBalanceProfitRedemptionConfirm)

                requireView().findViewById<TextView>(R.id.balance_profit_amount_title_tv).text = getString(R.string.labelAssetBalanceProfitRedemptionAmount)

                requireView().findViewById<LinearLayout>(R.id.layout_apply).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_redemption).visibility = View.VISIBLE

                // Redemption time is the present moment, shown as month, day, hour and minute.
                requireView().findViewById<TextViewTypeface>(R.id.balance_profit_redemption_time_tv).text = "${formatDate("MM-dd HH:mm", System.currentTimeMillis().toString())}"
            }

            requireView().findViewById<TextViewTypeface>(R.id.balance_profit_amount_tv).text = "${formatDecimalNoComma(applyAmount, 4)} $applyCoin"


            // Dismissing first closes the dialog before the callback runs; applyConfirm() here
            // resolves to the private method below, not the constructor property.
            requireView().findViewById<Button>(R.id.buttonConfirm).onTap {
                dismiss()
                applyConfirm()
            }

        }

    }

    // Forwards to the constructor callback, which defaults to doing nothing.
    private fun applyConfirm() {
        applyConfirm.invoke()
    }
}
