/*
 * A dialog anchored to the bottom of the screen that collects a verification code and a password,
 * then hands both, with the verification channel in use, to a callback the caller supplies. The
 * factory stores the callbacks and the business-type flag. Once the view exists, initLayout wires
 * every control and picks the channel from GlobalValue.loginBean. The send control either pastes
 * clipboard text or triggers sendCode and a sixty-second countdown, whose subscription is held in
 * disposable and cleared on dismissal. Plain dismiss() calls are ignored, so this class closes
 * itself through mDismiss.
 */
package com.zenbeto.ngdes.dialogs

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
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

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.experimental.afterTextChanged
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.ui.activity.SettingCapitalPasswordResetActivity
import com.zenbeto.ngdes.utils.AccountTool
import com.zenbeto.ngdes.utils.ObservableSchedulerManger
import com.zenbeto.ngdes.utils.clicks
import com.zenbeto.ngdes.utils.onClick

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class VerifyOfTransferDialog :
    BaseGravityDialog(Gravity.BOTTOM) {
    /**
     * Created on first use, only to supply the masked phone or email shown as the channel label.
     */
    private val accountTool: AccountTool by lazy {
        AccountTool()
    }

    companion object {
        /**
         * Only the business-type flag goes into the arguments Bundle; the two callbacks are set as
         * plain fields on the new instance.
         */
        fun instance(
            businessType: HttpAPI.BusinessTypeEnum,
            successCallback: (code: String, password: String, businessType: String) -> Unit,
            sendCode: (bindType: String) -> Unit
        ): VerifyOfTransferDialog {
            val dialog = VerifyOfTransferDialog()
            dialog.successCallback = successCallback
            dialog.sendCode = sendCode
            val bundle = Bundle()
            bundle.putString(TAG_BUSINESS_TYPE, businessType.flag)
            dialog.arguments = bundle
            return dialog
        }

        const val TAG_GOOGLE = "TAG_GOOGLE"
        const val TAG_PHONE = "TAG_PHONE"
        const val TAG_MAIL = "TAG_MAIL"
        private const val TAG_BUSINESS_TYPE = "TAG_BUSINESS_TYPE"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Taps outside the dialog do not close it.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_security_verify_pass, container, false)
    }

    /**
     * The view is inflated by now, so initLayout can call requireView() and look up views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initLayout()
    }

    /**
     * This empty override makes dismiss() do nothing, so the cancel button and the no-channel
     * branch call mDismiss instead.
     */
    override fun dismiss() {}

    fun mDismiss() {
        super.dismiss()
    }


    /**
     * The third argument passed is verifyBindType, one of the TAG_ constants, not the stored
     * businessType.
     */
    var successCallback: ((code: String, password: String, businessType: String) -> Unit)? =
        null
    var sendCode: ((bindType: String) -> Unit)? = null
    var disposable: Disposable? = null
    private var businessType = ""
    private var countDownTime: Long = 0
    /**
     * Starts as Google and is overwritten by whichever channel branch in initLayout matches.
     */
    private var verifyBindType: String = TAG_GOOGLE
    /**
     * Flipped on each tap of the display row; true selects HideReturnsTransformationMethod, which
     * shows the password text.
     */
    private var passwordIsGone = false

    private fun initLayout() {
        arguments?.let { data ->
            businessType = data.getString(TAG_BUSINESS_TYPE, "")
        }
        requireView().findViewById<TextView>(R.id.security_cancel_tv)
            .onTap {
                mDismiss()
            }


        // Confirm is enabled only when both fields hold six characters. This field's length is
        // untrimmed but the password is trimmed, so a code of "123456" with a password of "
        // abc123" enables the button.
        requireView().findViewById<EditText>(R.id.security_code_et).afterTextChanged {
            if (it != null) {
                requireView().findViewById<Button>(R.id.security_confirm_bt).isEnabled =
                    it.toString().length == 6 && requireView().findViewById<EditText>(R.id.security_password_et).text.trim().toString().length == 6
            }

        }

        // This mirrors the code-field watcher, so an edit to either field rechecks both lengths.
        requireView().findViewById<EditText>(R.id.security_password_et).afterTextChanged {
            if (it != null) {
                requireView().findViewById<Button>(R.id.security_confirm_bt).isEnabled =
                    it.toString().length == 6 && requireView().findViewById<EditText>(R.id.security_code_et).text.trim().toString().length == 6
            }

        }

        // Tapping confirm hides the keyboard and invokes the callback with trimmed values; the
        // dialog stays open until the caller uses mDismiss.
        requireView().findViewById<Button>(R.id.security_confirm_bt).onTap {
            UIUtil.hideKeyboard(
                context,
                requireView().findViewById<Button>(R.id.security_confirm_bt)
            )
            successCallback?.invoke(
                requireView().findViewById<EditText>(R.id.security_code_et).text.trim().toString(),
                requireView().findViewById<EditText>(R.id.security_password_et).text.trim()
                    .toString(),
                verifyBindType
            )
        }

        // The reset screen is started from the application context while this dialog stays open.
        requireView().findViewById<TextView>(R.id.verify_forget_password_tv).onTap {
            startActivity(
                Intent(
                    NgdesApplication.instance,
                    SettingCapitalPasswordResetActivity::class.java
                )
            )
        }


        requireView().findViewById<LinearLayout>(R.id.verify_password_display_ll).onClick {
            passwordIsGone = !passwordIsGone
            setInputType(
                requireView().findViewById(R.id.security_password_et),
                passwordIsGone,
                requireView().findViewById(R.id.verify_password_display_cb)
            )
        }

        // The branches are checked in order, so Google wins when several channels are bound. A
        // null loginBean leaves every label as laid out and the send control unwired.
        GlobalValue.loginBean?.let {
            when {
                it.isBindGoogleCode -> {
                    //Google校验
                    requireView().findViewById<TextView>(R.id.security_type_tv).text =
                        getString(R.string.labelGoogleCode)
                    requireView().findViewById<EditText>(R.id.security_code_et).hint =
                        getString(R.string.labelGoogleCode)
                    requireView().findViewById<TextView>(R.id.security_send_tv).text =
                        getString(R.string.paste)
                    verifyBindType = TAG_GOOGLE
                    // For Google, the send control fills the code field from the clipboard instead
                    // of requesting a code.
                    requireView().findViewById<TextView>(R.id.security_send_tv).clicks {
                        requireView().findViewById<EditText>(R.id.security_code_et).setText(
                            pasteString
                        )
                    }
                }
                it.isBindPhone -> {

                    requireView().findViewById<TextView>(R.id.security_type_tv).text =
                        accountTool.getMaskPhone()
                    requireView().findViewById<EditText>(R.id.security_code_et).hint =
                        getString(R.string.labelPhoneCode)
                    verifyBindType = TAG_PHONE
                    requireView().findViewById<TextView>(R.id.security_send_tv).clicks {
                        sendSmsCode()
                    }

                }
                it.isBindEmail -> {
                    requireView().findViewById<TextView>(R.id.security_type_tv).text =
                        accountTool.getMaskEmail()
                    requireView().findViewById<EditText>(R.id.security_code_et).hint =
                        getString(R.string.labelMailCode)
                    verifyBindType = TAG_MAIL
                    requireView().findViewById<TextView>(R.id.security_send_tv).clicks {
                        sendSmsCode()
                    }
                }
                else -> {
                    // With no bound channel there is nothing to verify, so the dialog closes.
                    mDismiss()
                }
            }
        }
    }

    /**
     * Returns the text of the first clipboard item, or "" when the clipboard is empty or that item
     * has no text.
     */
    private val pasteString: String
        get() {
            val cm =
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val data = cm.primaryClip
            if (data != null && data.itemCount > 0) {
                return data.getItemAt(0).text?.toString() ?: ""
            }
            return ""
        }

    /**
     * The countdown starts before the sendCode callback runs, whatever that callback then does.
     */
    private fun sendSmsCode() {
        countdown()
        sendCode?.invoke(verifyBindType)
    }

    /**
     * intervalRange emits 0 through 59, the first at once and then one per second. The label shows
     * countDownTime minus the value, so "60s" for 0 and "1s" for 59; on completion it reverts to
     * the retransmission text and is re-enabled.
     */
    private fun countdown() {
        val time = if (verifyBindType == TAG_MAIL) 60 else 60
        countDownTime = time.toLong()
        val tvCountdown = requireView().findViewById<TextView>(R.id.security_send_tv)
        // The subscription is kept so stopCountdown can cancel it. While it runs, the send control
        // stays disabled, which blocks a second send.
        disposable = Observable.intervalRange(0, time.toLong(), 0, 1, TimeUnit.SECONDS)
            .compose(ObservableSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
            .subscribeBy(defaultErrorAction, {
                tvCountdown.text =
                    this@VerifyOfTransferDialog.getString(R.string.label_retransmission)
                tvCountdown.isEnabled = true
            }) {
                tvCountdown.text = "${countDownTime - it}s"
                tvCountdown.isEnabled = false
            }
    }

    /**
     * Acts only on a live subscription: it cancels it, clears the field and restores the label and
     * enabled state at once.
     */
    private fun stopCountdown() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
            disposable = null
            val tvCountdown = requireView().findViewById<TextView>(R.id.security_send_tv)
            tvCountdown.text = getString(R.string.label_retransmission)
            tvCountdown.isEnabled = true
        }
    }

    /**
     * Moving the selection keeps the cursor at the end after the transformation changes. The
     * checkbox is flipped rather than set from isView.
     */
    private fun setInputType(editText: EditText, isView: Boolean, cb: CheckBox) {
        if (isView) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        editText.setSelection(editText.text.toString().length)
        cb.isChecked = !cb.isChecked
    }

    /**
     * Stopping the countdown here halts the timer's label updates once the dialog is gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        stopCountdown()
    }
}
