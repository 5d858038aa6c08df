/*
 * Shows a bottom-anchored confirmation sheet for a trade. instance() packs the buy flag, amounts,
 * price and client name into the fragment arguments. onActivityCreated reads them back into fields
 * through initData, then fills the views through initLayout. The buy flag picks one of two label
 * sets and currency pairings. Touching outside or calling dismiss() does not close the sheet; only
 * the confirm and cancel taps close it, through mDismiss(), and confirm then runs successCallback.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.views.TextViewTypeface

/**
 * successCallback lives only on this instance, not in the arguments bundle; the empty default
 * makes confirm just close the sheet.
 */
class ConfirmOfTradeReleaseDialog(private val successCallback: () -> Unit = {}) :
    BaseGravityDialog(Gravity.BOTTOM) {

    // Set from the arguments by initData. The default false selects the sell/release labels, so a
    // sheet with no arguments shows the sell layout.
    private var isBuy = false
    private var amount: String? = null
    private var price: String? = null
    private var finalAmount: String? = null
    private var clientName: String? = null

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
        // If dialog is null at this point, the safe call skips the touch-outside setting.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_fiat_trade_confirm, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData must run first, because initLayout reads only the fields and never the
        // arguments.
        initData()
        initLayout()
    }

    companion object {
        const val TAG_ISBUYING = "TAG_ISBUYING"
        const val TAG_AMOUNT = "TAG_AMOUNT"
        const val TAG_PRICE = "TAG_PRICE"
        const val TAG_FINAL = "TAG_FINAL"
        const val TAG_CLIENT_NAME = "TAG_CLIENT_NAME"


        /**
         * successCallback: () -> Unit 确定按钮的回调
         */
        fun instance(
            isBuy: Boolean,
            amount: String,
            price: String,
            finalAmount: String,
            clientName: String,
            successCallback: () -> Unit = {}
        ): ConfirmOfTradeReleaseDialog {
            // The callback goes to the constructor, while every display value travels in the
            // Bundle under the TAG_ keys that initData reads back.
            val newInstance = ConfirmOfTradeReleaseDialog(successCallback)
            val bundle = Bundle()
            bundle.putBoolean(TAG_ISBUYING, isBuy)
            bundle.putString(TAG_AMOUNT, amount)
            bundle.putString(TAG_PRICE, price)
            bundle.putString(TAG_FINAL, finalAmount)
            bundle.putString(TAG_CLIENT_NAME, clientName)
            newInstance.arguments = bundle
            return newInstance
        }
    }

    private fun initData() {
        // With no arguments, every field keeps its null or false default, which initLayout turns
        // into zero placeholders in the sell layout.
        arguments?.let { bundle ->
            isBuy = bundle.getBoolean(TAG_ISBUYING)
            amount = bundle.getString(TAG_AMOUNT)
            price = bundle.getString(TAG_PRICE)
            finalAmount = bundle.getString(TAG_FINAL)
            clientName = bundle.getString(TAG_CLIENT_NAME)
        }
    }

    private fun initLayout() {
        if (isBuy) {
            requireView().findViewById<TextView>(R.id.confirm_trad_type).text =
                getString(R.string.labelMoneyToPay)
            requireView().findViewById<TextViewTypeface>(R.id.confirm_title).text =
                getString(R.string.labelConfirmToPay)
            // In buy mode, amount and price use labelHowManyCNY and the final amount uses
            // labelHowManyUSDT; a null value falls back to "0.00" or "0.0000".
            requireView().findViewById<TextViewTypeface>(R.id.confirm_amount).text =
                getString(R.string.labelHowManyCNY,amount ?: "0.00")
            requireView().findViewById<TextViewTypeface>(R.id.confirm_price).text =
                getString(R.string.labelHowManyCNY, price ?: "0.00")
            requireView().findViewById<TextViewTypeface>(R.id.confirm_final_amount).text =
                getString(R.string.labelHowManyUSDT,finalAmount ?: "0.0000")
            // Mask every character of the client name except the last one
            clientName?.let {
                // An empty name yields an empty masked string.
                val sb = StringBuffer()
                // For a 4-character name the loop runs over 0..2, giving three asterisks, so
                // "abcd" becomes "***d"; a one-character name gets no asterisks. A null clientName
                // skips this block, so the tips view keeps its layout text.
                if (it.length > 1) {
                    for (index in 0..it.length - 2) {
                        sb.append("*")
                    }
                }
                val s = it.takeLast(1)
                sb.append(s)
                requireView().findViewById<TextView>(R.id.confirm_tips).text = getString(
                    R.string.labelWarningOfConfirmPaid,
                    sb
                )
            }
        } else {
            // Sell mode swaps the currencies: amount uses labelHowManyUSDT, while price and final
            // amount use labelHowManyCNY. The tips row gets a fixed release warning without the
            // client name.
            requireView().findViewById<TextView>(R.id.confirm_trad_type).text =
                getString(R.string.labelSellAmmount)
            requireView().findViewById<TextViewTypeface>(R.id.confirm_title).text =
                getString(R.string.labelConfirmReleaseCoin)
            requireView().findViewById<TextViewTypeface>(R.id.confirm_amount).text =
                getString(R.string.labelHowManyUSDT,amount ?: "0.0000")
            requireView().findViewById<TextViewTypeface>(R.id.confirm_price).text =
                getString(R.string.labelHowManyCNY, price ?: "0.00")
            requireView().findViewById<TextViewTypeface>(R.id.confirm_final_amount).text =
                getString(R.string.labelHowManyCNY,finalAmount ?: "0.00")
            requireView().findViewById<TextView>(R.id.confirm_tips).text =
                getString(R.string.labelWarningOfConfirmRelease)
        }

        // The sheet is closed before successCallback runs, which is the reverse of the order in
        // the transfer sheet.
        requireView().findViewById<Button>(R.id.buttonConfirm).onTap {
            mDismiss()
            successCallback()
        }
        // Cancel closes the sheet without calling successCallback.
        requireView().findViewById<TextViewTypeface>(R.id.confirm_cancel).onTap {
            mDismiss()
        }
    }


}
