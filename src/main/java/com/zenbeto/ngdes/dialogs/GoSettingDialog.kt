/*
 * Shows a centered prompt with a title and two buttons, and reports the user's choice to foo as
 * true for OK and false for cancel. newInstance stores an optional title and a string resource id
 * for the OK label. onActivityCreated applies both and wires the buttons. As in the other dialogs,
 * dismiss() is a no-op and closing goes through mDismiss.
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

class GoSettingDialog(private val foo: (Boolean) -> Unit = {}) : BaseGravityDialog(Gravity.CENTER){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Lets a touch outside the dialog cancel it.
        dialog?.setCanceledOnTouchOutside(true)
        return inflater.inflate(R.layout.dialog_go_setting_capital_pwd, container, false)
    }

    fun mDismiss() {
        super.dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.apply {
            getString(TAG_TITLE)?.apply {
                requireView().findViewById<TextView>(R.id.setting_title).text = this
            }
            requireView().findViewById<Button>(R.id.buttonOk).apply {
                // getInt reads the bundle. The qualified getString turns that id into text through
                // the fragment's resources.
                text = this@GoSettingDialog.getString(getInt(TAG_CONFIRM))
            }
        }
        // Each button closes the dialog before calling foo, so the callback runs after the dismiss
        // has started.
        requireView().findViewById<Button>(R.id.buttonCancel).onTap {
            mDismiss()
            foo(false)
        }
        requireView().findViewById<Button>(R.id.buttonOk).onTap {
            mDismiss()
            foo(true)
        }
    }

    override fun dismiss() {}

    companion object{
        val TAG_TITLE = "TAG_TITLE"
        val TAG_CONFIRM = "TAG_CONFIRM"

        /**
         * A null title leaves TAG_TITLE out, and the layout's title stays. The OK label defaults
         * to label_go_to_seting.
         */
        fun newInstance(title: String?,confirmbtn : Int = R.string.label_go_to_seting,foo: (Boolean) -> Unit): GoSettingDialog {
            val frag = GoSettingDialog(foo)
            val bd = Bundle()
            title?.let { bd.putString(TAG_TITLE, it) }
            bd.putInt(TAG_CONFIRM,confirmbtn)
            frag.arguments = bd
            return frag
        }
    }
}
