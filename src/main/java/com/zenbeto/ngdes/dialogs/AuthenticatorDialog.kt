/*
 * Shows a dialog with three tappable views: the cancel view only dismisses, while the Google and
 * SMS rows first call boundGoogleCode or boundPhoneNo and then dismiss.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.utils.boundGoogleCode
import com.zenbeto.ngdes.utils.boundPhoneNo
import com.zenbeto.ngdes.utils.clicks

class AuthenticatorDialog : BaseGravityDialog() {

    companion object {

        /**
         * Takes no arguments, so the dialog carries no state in its Bundle.
         */
        fun newInstance(): AuthenticatorDialog {
            return AuthenticatorDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_authenticator, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        with(requireView()) {
            this.findViewById<TextView>(R.id.imageCancel)!!.clicks {
                dismiss()
            }

            this.findViewById<LinearLayout>(R.id.textViewGoogle)!!.clicks {
                // The helper is called before dismiss, so it runs while the dialog is still
                // attached.
                boundGoogleCode()
                dismiss()
            }

            this.findViewById<LinearLayout>(R.id.textViewSms)!!.clicks {
                boundPhoneNo()
                dismiss()
            }
        }
    }
}
