/*
 * A shared base for confirm dialogs: subclasses supply the two buttons and the listener, and
 * onActivityCreated labels the buttons and routes their clicks. An empty label falls back to a
 * string resource, and each click calls the listener before dismissing.
 */
package com.zenbeto.ngdes.dialogs.confirm

import android.os.Bundle
import android.widget.Button
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseDialog
import com.zenbeto.ngdes.utils.clicks

abstract class BaseConfirmDialog : BaseDialog() {

    companion object {
        const val TAG_CONFIRM = "TAG_CONFIRM"
        const val TAG_CONFIRM_BUY = "TAG_CONFIRM_BUY"
        const val TAG_CONFIRM_SELL = "TAG_CONFIRM_SELL"
        const val TAG_CONFIRM_DISCARD = "TAG_CONFIRM_DISCARD"
        const val TAG_CONFIRM_BOUND_PHONE = "TAG_CONFIRM_BOUND_PHONE"
        const val TAG_CONFIRM_BOUND_GOOGLE = "TAG_CONFIRM_BOUND_GOOGLE"
        const val TAG_CONFIRM_BOUND_ASSET_PASSWORD = "TAG_CONFIRM_BOUND_ASSET_PASSWORD"
        const val TAG_CONFIRM_SIGN_IN = "TAG_CONFIRM_SIGN_IN"
        /**
         * This has the same value as TAG_CONFIRM, so a fragment lookup by either tag finds the
         * same dialog.
         */
        const val TAG_CONFIRM_CANCEL_ORDER = "TAG_CONFIRM"
        const val TAG_EXCHANGE_ACCOUNT_SIGN_IN = "TAG_EXCHANGE_ACCOUNT_SIGN_IN"
        const val TAG_CONFIRM_SECURITY_AUTHENTIC = "TAG_CONFIRM_SECURITY_AUTHENTIC"
    }

    /**
     * Subclasses may set these before onActivityCreated; an empty string means the default
     * resource label is used.
     */
    var buttonConfirmText: String = ""
    var buttonCancelText: String = ""

    interface ConfirmListener {
        fun confirm()

        /**
         * The empty default body lets implementers override only confirm().
         */
        fun cancel() {
        }
    }

    abstract val confirmListener: ConfirmListener?

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        buttonCancel.text = if (buttonCancelText.isEmpty()) {
            getString(R.string.cancel)
        } else {
            buttonCancelText
        }

        // When confirmListener is null, either button only dismisses the dialog.
        buttonCancel.clicks {
            confirmListener?.cancel()
            dismiss()
        }

        buttonConfirm.text = if (buttonConfirmText.isEmpty()) {
            getString(R.string.labelConfirm)
        } else {
            buttonConfirmText
        }

        buttonConfirm.clicks {
            confirmListener?.confirm()
            dismiss()
        }
    }

    abstract val buttonConfirm: Button

    abstract val buttonCancel: Button
}
