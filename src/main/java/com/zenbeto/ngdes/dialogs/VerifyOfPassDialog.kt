/*
 * Collects a six-character password in a bottom-anchored dialog and hands it to the confirm
 * callback. The dismiss() override does nothing, so the dialog closes only through mDismiss(),
 * which the cancel and confirm buttons call. The confirm button is enabled only while the field
 * holds exactly six characters. A forgot-password link opens the reset screen, and a toggle
 * switches the field between masked and plain text. Touches outside the dialog do not close it.
 */
package com.zenbeto.ngdes.dialogs

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.experimental.afterTextChanged
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.ui.activity.SettingCapitalPasswordResetActivity
import com.zenbeto.ngdes.utils.onClick

import io.reactivex.disposables.Disposable

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

/**资金密码验证*/
class VerifyOfPassDialog(private val confirm: (passWord: String) -> Unit) : BaseGravityDialog(Gravity.BOTTOM) {
    /**
     * No-argument constructor with a do-nothing callback. An instance built this way, such as one
     * the framework recreates, passes the entered password to nothing.
     */
    constructor() : this(confirm = {})

    companion object {
        fun newInstance(confirm: (passWord: String) -> Unit) = VerifyOfPassDialog(confirm)
    }

    var disposable: Disposable? = null
    /**
     * True while the password is shown as plain text. It starts false, so the field starts masked.
     */
    private var passwordIsGone = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_security_verify_payment, container, false)
    }

    // Outside dismiss requests are ignored; the dialog closes only through mDismiss()
    override fun dismiss() {
    }

    fun mDismiss() {
        super.dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initLayout()
    }

    /**初始化交互*/
    private fun initLayout() {
        requireView().findViewById<TextView>(R.id.security_cancel_tv).onTap {
            mDismiss()
        }
        requireView().findViewById<EditText>(R.id.security_password_et).afterTextChanged { editable ->
            if (editable != null) {
                // Only exactly six characters enable confirm, so five or seven characters leave it
                // disabled.
                requireView().findViewById<Button>(R.id.security_confirm_bt).isEnabled = editable.toString().length == 6
            }
        }
        requireView().findViewById<Button>(R.id.security_confirm_bt).onTap {
            UIUtil.hideKeyboard(context, requireView().findViewById(R.id.security_confirm_bt))
            // The keyboard is hidden and the dialog closed before confirm receives the entered
            // text.
            mDismiss()
            confirm(requireView().findViewById<EditText>(R.id.security_password_et).text.toString())
        }
        requireView().findViewById<TextView>(R.id.verify_forget_password_tv).onTap {//忘记密码
            val intent = Intent(NgdesApplication.instance, SettingCapitalPasswordResetActivity::class.java)
            startActivity(intent)
        }

        //是否显示输入密码到输入框中
        requireView().findViewById<LinearLayout>(R.id.verify_password_display_ll).onClick {
            passwordIsGone = !passwordIsGone
            // The flag is flipped first, and its new value picks the transformation: true shows
            // plain text, false masks it.
            setInputType(requireView().findViewById(R.id.security_password_et), passwordIsGone, requireView().findViewById<CheckBox>(R.id.verify_password_display_cb))
        }
    }

    private fun setInputType(editText: EditText, isView: Boolean, cb: CheckBox) {
        editText.transformationMethod = if (isView) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        // Moves the cursor to the end of the current text after the transformation is swapped.
        editText.setSelection(editText.text.toString().length)
        // The checkbox is flipped from its own state rather than set from isView, so it matches
        // the field only while the two start in step.
        cb.isChecked = !cb.isChecked;

    }

}
