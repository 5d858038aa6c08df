/*
 * A centered dialog that makes the user tick a not-paid checkbox before cancelling a fiat order.
 * The OK button starts disabled and follows the checkbox state. confirm checks the box again, then
 * asks the activity-scoped FiatOrderRecordDetailViewModel to cancel and dismisses the dialog. If
 * the box is unchecked, confirm shows a tip toast instead.
 */
package com.zenbeto.ngdes.otc

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.toast

class FiatOrderRecordCancelWarningDialog : BaseGravityDialog(Gravity.CENTER) {

    companion object {
        private const val TAG_FIAT_CANCEL_WARNING = "TAG_FIAT_CANCEL_WARNING"

        fun getInstance() = FiatOrderRecordCancelWarningDialog()
    }

    /**
     * Scoped to the host activity, so this is the same instance other holders in that activity
     * get. It is null when there is no activity, and then cancelOrder does nothing.
     */
    private val detailViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(FiatOrderRecordDetailViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_cancel_warning, container, false)
    }

    /**
     * All wiring uses requireView(), which throws unless the view from onCreateView already
     * exists. So it happens here and not earlier.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        subscribeButtonCancel()
        subscribeButtonOK()

        // isSelected is always the inverse of isEnabled, both here and in each checkbox branch.
        requireView().findViewById<Button>(R.id.buttonOk).apply {
            isEnabled = false
            isSelected = true
        }

        requireView().findViewById<CheckBox>(R.id.checkBoxConfirmNotPaid)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    requireView().findViewById<Button>(R.id.buttonOk).apply {
                        isEnabled = true
                        isSelected = false
                    }
                } else {
                    requireView().findViewById<Button>(R.id.buttonOk).apply {
                        isEnabled = false
                        isSelected = true
                    }
                }
            }
    }

    private fun subscribeButtonCancel() {
        requireView().findViewById<Button>(R.id.buttonCancel).onClick { dismiss() }
    }

    private fun subscribeButtonOK() {
        requireView().findViewById<Button>(R.id.buttonOk).onClick { confirm() }
    }

    private fun confirm() {
        // Re-reads the checkbox instead of trusting the enabled state, so an unchecked box gets
        // the tip toast.
        if (requireView().findViewById<CheckBox>(R.id.checkBoxConfirmNotPaid).isChecked) {
            cancelOrder()
            dismiss()
        } else {
            toast(R.string.labelTipsOfCheckedConfirmNotPaid)
        }
    }

    private fun cancelOrder() {
        detailViewModel?.cancelOrder()
    }

    /**
     * Uses a fixed tag, so callers only need to pass a FragmentManager.
     */
    override fun show(manager: FragmentManager) {
        show(manager, TAG_FIAT_CANCEL_WARNING)
    }
}
