/*
 * Shows a bottom-anchored confirmation sheet for a transfer, reusing the trade-confirm layout with
 * its row titles relabelled. instance() stores amount, coin and target in the arguments and keeps
 * successCallback on the instance. onActivityCreated loads the arguments with initData before
 * initLayout writes them into the views. Outside touches and dismiss() do not close the sheet;
 * only the confirm and cancel taps do, through mDismiss().
 */
package com.zenbeto.ngdes.dialogs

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
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.views.TextViewTypeface

class ConfirmOfTransferDialog(private val successCallback: () -> Unit = {}) :
    BaseGravityDialog(Gravity.BOTTOM) {

    // All three stay null when arguments are absent, and initLayout then leaves the matching value
    // views as the layout defines them.
    private var amount: String? = null
    private var target: String? = null
    private var coin: String? = null


    // Ignored on purpose; the dialog is only closed through mDismiss()
    override fun dismiss() {
    }

    // Calls the base dismiss directly, bypassing the empty override above; both button handlers
    // close the sheet through this method.
    fun mDismiss() {
        super.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_fiat_trade_confirm, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData must run first, because initLayout reads only the fields.
        initData()
        initLayout()
    }

    companion object {
        const val TAG_AMOUNT = "TAG_AMOUNT"
        const val TAG_COIN = "TAG_COIN"
        const val TAG_TARGET = "TAG_TARGET"

        /**
         * successCallback: () -> Unit 确定按钮的回调
         */
        fun instance(
            amount: String,
            coin: String,
            target: String,
            successCallback: () -> Unit = {}
        ): ConfirmOfTransferDialog {
            val newInstance = ConfirmOfTransferDialog(successCallback)
            val bundle = Bundle()
            // The keys are written in a different order from the parameters, but initData looks
            // each one up by key, so the order has no effect.
            bundle.putString(TAG_COIN, coin)
            bundle.putString(TAG_AMOUNT, amount)
            bundle.putString(TAG_TARGET, target)
            newInstance.arguments = bundle
            return newInstance
        }
    }

    private fun initData() {
        arguments?.let { bundle ->
            amount = bundle.getString(TAG_AMOUNT)
            target = bundle.getString(TAG_TARGET)
            coin = bundle.getString(TAG_COIN)
        }
    }

    // Only the row titles are set unconditionally; each value row below is written only when its
    // field is non-null.
    private fun initLayout() {
        requireView().findViewById<TextView>(R.id.confirm_trad_type).text =
            getString(R.string.labelTransferNumber)
        requireView().findViewById<TextViewTypeface>(R.id.confirm_title).text =
            getString(R.string.labelTransferConfirm)
        requireView().findViewById<TextViewTypeface>(R.id.confirm_amount_title).text =
            getString(R.string.labelTransferTarget)
        requireView().findViewById<TextViewTypeface>(R.id.confirm_price_title).text =
            getString(R.string.labelTransferCoin)

        if (null != amount) {
            // With a coin, the text is formatDecimalNoComma(amount, 4) followed by a space and the
            // coin name. Without a coin, that same formatted amount is put into labelHowManyUSDT
            // instead.
            requireView().findViewById<TextViewTypeface>(R.id.confirm_amount).text =
                if (null != coin) "${formatDecimalNoComma(amount!!, 4)} $coin"
                else getString(R.string.labelHowManyUSDT,formatDecimalNoComma(amount!!, 4))
        }
        if (null != coin) {
            requireView().findViewById<TextViewTypeface>(R.id.confirm_price).text = coin
        }
        if (null != target) {
            requireView().findViewById<TextViewTypeface>(R.id.confirm_final_amount).text =
                target.toString()
        }

        // The tips row is hidden with GONE, so it takes no space in the sheet.
        requireView().findViewById<LinearLayout>(R.id.confirm_tip_ll).visibility = View.GONE

        // Here successCallback runs before mDismiss(), while the sheet is still showing, which is
        // the opposite of the trade sheet.
        requireView().findViewById<Button>(R.id.buttonConfirm).onTap {
            successCallback()
            mDismiss()
        }
        // Cancel closes the sheet without calling successCallback.
        requireView().findViewById<TextViewTypeface>(R.id.confirm_cancel).onTap {
            mDismiss()
        }
    }


}
