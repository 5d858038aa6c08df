/*
 * Shows a centred single-button notice that only its confirm button can close. instance() writes
 * only the non-null title, content and confirm texts into the arguments. onActivityCreated applies
 * just the keys that are present, so any omitted text keeps the layout's default. The clickBack
 * callback is passed through the constructor rather than the Bundle, so it exists only on the
 * instance that instance() creates.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.TextViewTypeface

class TipsSingleDialog(private val clickBack: (() -> Unit)? = null) : BaseGravityDialog(Gravity.CENTER) {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.setCanceledOnTouchOutside(false)
        // Swallow back and menu keys so the dialog can only be closed via the confirm button
        dialog?.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
        }
        return inflater.inflate(R.layout.dialog_tips_single, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Confirm runs clickBack before closing, so the callback fires while the dialog is still
        // showing. With no callback, the button only closes the dialog.
        requireView().findViewById<TextViewTypeface>(R.id.tips_confirm_tv).onClick {
            clickBack?.invoke()
            mDismiss()
        }

        arguments?.apply {
            getString(TAG_TITLE)?.let {
                requireView().findViewById<TextViewTypeface>(R.id.tips_title_tv).text = it
            }
            getString(TAG_CONTENT)?.let {
                requireView().findViewById<TextView>(R.id.tips_content_tv).text = it
            }
            // A supplied confirm text replaces the button label on the same view whose click
            // handler was attached above, and the handler stays attached.
            getString(TAG_CONFIRM)?.let {
                requireView().findViewById<TextViewTypeface>(R.id.tips_confirm_tv).text = it
            }
        }
    }

    /**
     * Public exit used by the confirm button; it calls BaseGravityDialog's dismiss().
     */
    fun mDismiss() {
        super.dismiss()
    }

    companion object {
        private const val TAG_TITLE = "TAG_TITLE"
        private const val TAG_CONTENT = "TAG_CONTENT"
        private const val TAG_CONFIRM = "TAG_CONFIRM"

        fun instance(
            title: String? = null,
            content: String? = null,
            confirm: String? = null,
            clickBack: (() -> Unit)? = null
        ): TipsSingleDialog {
            val f = TipsSingleDialog(clickBack)
            f.arguments = Bundle().apply{
                title?.let {
                    putString(TAG_TITLE, it)
                }
                content?.let {
                    putString(TAG_CONTENT, it)
                }
                confirm?.let {
                    putString(TAG_CONFIRM, it)
                }
            }
            return f
        }
    }
}
