/*
 * Shows a centred risk warning dialog that does not close on outside taps. Tapping the agree
 * button records the current time in Preferences.fiatRiskDialogTime and dismisses it. show always
 * uses TAG_FIAT_RISK as the fragment tag.
 */
package com.zenbeto.ngdes.otc

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.onClick

class FiatRiskDialog : BaseGravityDialog(Gravity.CENTER) {

    companion object {
        const val TAG_FIAT_RISK = "TAG_FIAT_RISK"

        fun instance(): FiatRiskDialog {
            val dialog = FiatRiskDialog()
            return dialog
        }
    }


    override fun onCreateView(  inflater: LayoutInflater,  container: ViewGroup?,  savedInstanceState: Bundle?): View? {

        // Outside taps are ignored, so the agree button is the on-screen way to close it.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_fiat_warning, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The view from onCreateView is already attached at this point, so the non-null assertion
        // holds.
        val buttonAgreeAndAccept = view!!.findViewById<Button>(R.id.buttonAgreeAndAccept)
        buttonAgreeAndAccept.onClick {
            // Stored as a string of epoch milliseconds.
            Preferences.fiatRiskDialogTime = "${System.currentTimeMillis()}"
            dismiss()
        }


    }


    override fun show(fragmentManager: FragmentManager) {
        // A fixed tag lets the FragmentManager find this dialog by TAG_FIAT_RISK.
        show(fragmentManager, TAG_FIAT_RISK)
    }

}
