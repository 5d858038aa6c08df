/*
 * Shows a bottom sheet summarizing the logged-in account's security setup: which verification
 * method is bound, and whether an asset password is set. onActivityCreated wires the cancel
 * button, then fills both rows from GlobalValue.loginBean. If that is null, the rows keep their
 * layout defaults. A row that still needs setup is drawn in blue and made tappable: tapping it
 * starts boundGoogleCode or boundCapitalPassword and then dismisses the sheet.
 */
package com.zenbeto.ngdes.dialogs

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.utils.boundCapitalPassword
import com.zenbeto.ngdes.utils.boundGoogleCode
import com.zenbeto.ngdes.utils.clicks
import com.zenbeto.ngdes.utils.onClick
import kotlinx.android.synthetic.main.dialog_security_authentic.view.*

class SecurityAuthenticDialog : BaseGravityDialog(Gravity.BOTTOM) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_security_authentic, container, false)
    }

    companion object {
        fun newInstance(): SecurityAuthenticDialog {
            return SecurityAuthenticDialog()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initLayout()
        initData()
        subscribeAccountInfo()
    }

    // Checks phone, then Google, then email, and the first whose state equals its open value
    // decides the row, so an account with both phone and Google open shows phone. Gray #909399
    // marks a finished row and blue #1966FF an actionable one.
    private fun showDetail(accountInfo: AccountInfoBean) {
        if (accountInfo.phoneState == accountInfo.phoneOpen) {
            requireView().authentic_bind_type.text = getString(R.string.labelPhone)
            requireView().authentic_bind_state.text = getString(R.string.labelBound)
            requireView().authentic_bind_state.setTextColor(Color.parseColor("#909399"))
        } else if (accountInfo.googleState == accountInfo.googleOpen) {
            requireView().authentic_bind_type.text = getString(R.string.labelBoundGoogleCode)
            requireView().authentic_bind_state.text = getString(R.string.labelBound)
            requireView().authentic_bind_state.setTextColor(Color.parseColor("#909399"))
        } else if (accountInfo.emailState == accountInfo.emailOpen) {
            requireView().authentic_bind_type.text = getString(R.string.labelBundEmail)
            requireView().authentic_bind_state.text = getString(R.string.labelBound)
            requireView().authentic_bind_state.setTextColor(Color.parseColor("#909399"))
        } else {
            // Reached only when no method is open; the row takes the Google label and becomes the
            // entry point for binding one.
            requireView().authentic_bind_type.text = getString(R.string.labelBoundGoogleCode)
            requireView().authentic_bind_state.text = getString(R.string.labelBound)
            requireView().authentic_bind_state.setTextColor(Color.parseColor("#1966FF"))
            // Only this branch sets a listener on the row, so the bound cases ignore taps.
            requireView().authentic_bind_ll.clicks {
                boundGoogleCode()
                dismiss()
            }
        }

        // The password row is decided by hasBindAssetPassword alone, independent of which method
        // the first row showed.
        if (accountInfo.hasBindAssetPassword) {
            requireView().authentic_verify_state.setTextColor(Color.parseColor("#909399"))
            requireView().authentic_verify_state.text = getString(R.string.labelBound)
        } else {
            requireView().authentic_verify_state.setTextColor(Color.parseColor("#1966FF"))
            requireView().authentic_verify_state.text = getString(R.string.label_go_to_seting)
            requireView().authentic_password_ll.clicks {
                boundCapitalPassword()
                dismiss()
            }
        }

    }

    private fun initData() {
        // With no logged-in account, showDetail is skipped and neither row gets a listener.
        GlobalValue.loginBean?.let {
            showDetail(it)
        }
    }

    private fun initLayout() {
        requireView().security_cancel.onClick {
            dismiss()
        }
    }

    private fun subscribeAccountInfo() {
    }
}
