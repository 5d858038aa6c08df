/*
 * Shows a centered confirmation dialog with a title, a message, a checkbox and confirm and cancel
 * buttons. Callers build it with newInstance, which puts the title and content into the arguments,
 * and then set the callback fields before showing it. onActivityCreated reads the arguments into
 * the views and wires the controls. The confirm button passes the checkbox state to confirm, and
 * dismisCall runs from onDestroy.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.experimental.onTap
import kotlinx.android.synthetic.main.dialog_secondary_confirmation.view.*

class SecondaryConfirmationDialog : BaseGravityDialogNew(Gravity.CENTER) {

    // Receives the checkbox state at the moment confirm is tapped; if null, tapping confirm only
    // dismisses.
    var confirm: ((Boolean) -> Unit)? = null
    var cancel: (() -> Unit)? = null
    var dismisCall: (() -> Unit)? = null
    // Updated by the checkbox listener and starts false, so confirming without touching the box
    // passes false.
    var checkBoxState = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_secondary_confirmation, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val props = this.arguments
        if (props != null) {
            // A missing key leaves the text the layout already has.
            props.getString(TAG_TITLE)?.let {
                requireView().sc_title_tv.text = it
            }
            props.getString(TAG_CONTENT)?.let {
                requireView().sc_content_tv.text = it
            }
        }
        requireView().sc_check_box.setOnCheckedChangeListener { _, isChecked ->
            checkBoxState = isChecked
        }
        requireView().sc_confirm.onTap {
            // The callback runs before dismiss, so confirm or cancel fires ahead of dismisCall in
            // onDestroy.
            confirm?.invoke(checkBoxState)
            dismiss()
        }
        requireView().sc_cancel.onTap {
            cancel?.invoke()
            dismiss()
        }
        requireView().sc_layout.setOnClickListener { } //禁止冒泡传递到父类

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destruction, whichever button closed the dialog or if neither did.
        dismisCall?.invoke()
    }

    // Has the same effect as assigning confirm directly.
    fun setConfirmCall(foo: ((Boolean) -> Unit)) {
        confirm = foo
    }


    companion object {
        const val TAG_TITLE = "TAG_TITLE"
        const val TAG_CONTENT = "TAG_CONTENT"
        /**
         * Stores both strings under the TAG keys that onActivityCreated reads back.
         */
        fun newInstance(title: String, content: String): SecondaryConfirmationDialog {
            val dialog = SecondaryConfirmationDialog()
            val args = Bundle()
            args.putString(TAG_TITLE, title)
            args.putString(TAG_CONTENT, content)
            dialog.arguments = args
            return dialog
        }
    }
}
