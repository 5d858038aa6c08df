/*
 * Shows a bottom-anchored sheet that asks the user to confirm a withdrawal and runs a callback
 * when they do. newInstance puts six strings into the argument bundle and keeps the callback in a
 * plain field. onActivityCreated first wires the two buttons and then copies the arguments into
 * the text views. Because dismiss() is overridden to do nothing, the dialog closes only through
 * mDismiss, which both buttons call.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.utils.clicks
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.views.TextViewTypeface

/**
 * 提現時的CF對話框
 */
class ConfirmWithdrawDialog: BaseGravityDialog(Gravity.BOTTOM) {
    /**
     * Set only by newInstance and never saved in the bundle, so an instance built any other way
     * has no callback and confirming only closes it.
     */
    var confirm: (() -> Unit)? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_withdraw_confirm, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initLayout()
        initData()
    }

    private fun initData() {
        arguments?.apply {
            getString(TAG_FINAL_AMOUNT)?.apply {
                // Inside these lambdas getString(resId, args) resolves to the fragment's resource
                // lookup, since Bundle.getString takes only a key. The three amount fields go
                // through formatDecimalNoComma with 4 and then into labelHowManyUSDT. Coin,
                // address and chain are shown exactly as passed. A missing key leaves the layout's
                // own text.
                requireView().findViewById<TextViewTypeface>(R.id.withdraw_final_amount_tv).text = getString(
                    R.string.labelHowManyUSDT,formatDecimalNoComma(this,4))
            }
            getString(TAG_COIN_TYPE)?.apply {
                requireView().findViewById<TextViewTypeface>(R.id.withdraw_coin_tv).text = this
            }
            getString(TAG_ADDRESS)?.apply {
                requireView().findViewById<TextViewTypeface>(R.id.withdraw_address_tv).text = this
            }
            getString(TAG_CHAIN)?.apply {
                requireView().findViewById<TextViewTypeface>(R.id.withdraw_chain_type_tv).text = this
            }
            getString(TAG_AMOUNT)?.apply {
                requireView().findViewById<TextViewTypeface>(R.id.withdraw_amount_tv).text = getString(
                    R.string.labelHowManyUSDT,formatDecimalNoComma(this,4))
            }
            getString(TAG_FEE)?.apply {
                requireView().findViewById<TextViewTypeface>(R.id.withdraw_fee_tv).text = getString(
                    R.string.labelHowManyUSDT,formatDecimalNoComma(this,4))
            }
        }
    }

    private fun initLayout() {
        requireView().apply {
            // The callback runs before the dialog closes. A null callback just closes the dialog.
            findViewById<Button>(R.id.withdraw_confirm_bt).clicks {
                confirm?.invoke()
                mDismiss()
            }
            findViewById<TextViewTypeface>(R.id.confirm_cancel_tv).clicks {
                mDismiss()
            }
        }
    }

    /**
     * Calls the base dismiss directly, bypassing the empty override below.
     */
    fun mDismiss() {
        super.dismiss()
    }

    /**
     * Left empty so plain dismiss() calls do not close the dialog. Closing goes through mDismiss.
     */
    override fun dismiss() {}

    companion object {
        /**
         * Bundle keys written by newInstance and read back in initData.
         */
        const val TAG_CHAIN = "TAG_CHAIN"
        const val TAG_AMOUNT = "TAG_AMOUNT"
        const val TAG_FEE = "TAG_FEE"
        const val TAG_FINAL_AMOUNT = "TAG_FINAL_AMOUNT"
        const val TAG_COIN_TYPE = "TAG_COIN_TYPE"
        const val TAG_ADDRESS= "TAG_ADDRESS"

        /**
         * The amounts are passed as strings and formatted only when they are shown.
         */
        fun newInstance(
            finalAmount:String,
            coinType:String,
            address:String,
            chain:String,
            amount:String,
            fee:String,
            confirm: () -> Unit
        ): ConfirmWithdrawDialog {
            val frag = ConfirmWithdrawDialog()
            frag.confirm = confirm
            val bd = Bundle().apply {
                putString(TAG_FINAL_AMOUNT,finalAmount)
                putString(TAG_COIN_TYPE,coinType)
                putString(TAG_ADDRESS,address)
                putString(TAG_CHAIN,chain)
                putString(TAG_AMOUNT,amount)
                putString(TAG_FEE,fee)
            }
            frag.arguments = bd
            return frag
        }
    }
}
