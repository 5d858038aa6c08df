/*
 * Gives DialogFragments their own show path and their own cancel rules. show flushes pending
 * transactions and removes then re-adds the dialog if it is already added. Before adding, it tries
 * a density change through AutoSize and sets DialogFragment's private shown flags by reflection.
 * onActivityCreated runs the base setup with showsDialog turned off, then installs the content,
 * owner and saved state itself. It disables the framework's cancel and routes Back, Escape and
 * unconsumed touches through its own handlers, gated by mCancelable.
 */
package com.zenbeto.ngdes.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.utils.ToastUtil
import me.jessyan.autosize.AutoSize

open class BaseDialogNew : DialogFragment(), View.OnTouchListener {
    /**
     * Replaces the framework cancelable flag; setCancelable only stores it here.
     */
    private var mCancelable = true

    override fun onPause() {
        super.onPause()
        if (isVisible) {
            dismiss()
        }
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    open fun show(manager: FragmentManager) {
        try {
            // Flushes queued transactions so isAdded reflects any pending add.
            manager.executePendingTransactions()
            if (isAdded) {
                manager.beginTransaction().remove(this).commitNowAllowingStateLoss()
                // Once the synchronous removal completes, isAdded is false and the recursive call
                // takes the add branch.
                show(manager)
            } else {
                try {
                    val fragments = manager.fragments
                    if (fragments != null && fragments.size > 0) {
                        val fragment = fragments[0]
                        val activity = fragment.activity
                        if (null != activity) {
                            // Ratio of GlobalValue.point x to y picks the factor: below 0.4 gives
                            // 12, above 0.75 gives 4, else 7. For example, 1080×2400 gives k=0.45
                            // and a size of 1080/5×7 = 1512. Failures here are swallowed, so this
                            // step is best effort.
                            val k = GlobalValue.point.x * 1f / GlobalValue.point.y
                            AutoSize.autoConvertDensity(
                                activity,
                                (GlobalValue.point.x / 5f) * if (k < 0.4) 12f else if (k > 0.75) 4f else 7f,
                                false
                            )
                        }
                    }
                } catch (e: Exception) {

                }

                // Sets the same private flags DialogFragment.show sets. If a field name is absent,
                // the NoSuchFieldException lands in the outer catch and shows a toast.
                var field = DialogFragment::class.java.getDeclaredField("mDismissed")
                field.isAccessible = true
                field[this] = false
                field = DialogFragment::class.java.getDeclaredField("mShownByMe")
                field.isAccessible = true
                field[this] = true

                manager.beginTransaction().run {
                    // Adds under the fragment's current tag, unlike BaseDialog, which uses the
                    // class name.
                    this.add(this@BaseDialogNew, tag)
                    this.commitAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            ToastUtil.showMessage(R.string.errorMessageSomethingWrong)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE)
                val showsDialog = showsDialog
                // With showsDialog false, super skips the dialog setup, so the content view, owner
                // and state restore are done below; the flag is then restored.
                this.showsDialog = false
                super.onActivityCreated(savedInstanceState)
                this.showsDialog = showsDialog
                val dialog1 = this.dialog
                if (dialog1 != null) {
                    val view = view

                    if (view != null) {
                        if (view.parent != null) {
                            throw IllegalStateException("DialogFragment can not be attached to a container view")
                        }

                        this.dialog!!.setContentView(view)
                    }

                    val activity = activity
                    if (activity != null) {
                        dialog1.setOwnerActivity(activity)
                    }
                    // Framework cancel is off; cancelling happens only through onTouch and the key
                    // listener.
                    dialog1.setCancelable(false)
                    val decorView = window.decorView
                    // The decor listener fires only for touches that no child view consumed.
                    decorView.setOnTouchListener(this)
                    dialog1.setOnKeyListener { dialog, keyCode, event ->
                        when (keyCode) {
                            // Back and Escape dismiss regardless of mCancelable.
                            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                                dialog1.dismiss()
                                true
                            }
                            else -> false
                        }
                    }
                    if (savedInstanceState != null) {
                        // Same bundle key DialogFragment uses for dialog state; it is restored
                        // here because super skipped that step.
                        val dialogState = savedInstanceState.getBundle("android:savedDialogState")
                        if (dialogState != null) {
                            dialog1.onRestoreInstanceState(dialogState)
                        }
                    }
                }
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                window.setLayout(-1, -2)
            }

        }
    }

    override fun setCancelable(cancelable: Boolean) {
        mCancelable = cancelable
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Any touch event, including ACTION_DOWN, dismisses the dialog and is consumed when it is
        // cancelable and showing; otherwise the event passes through.
        return if (mCancelable && dialog!!.isShowing) {
            this.dismiss()
            true
        } else {
            false
        }
    }
}
