/*
 * A confirm dialog with a message, an optional title and configurable button labels, built by one
 * of two instance overloads. Each overload packs everything except the listener into the arguments
 * bundle. onCreate unpacks the bundle into fields, onCreateView applies the outside-touch setting
 * and inflates the layout, and onActivityCreated fills in the title and message after
 * BaseConfirmDialog has labelled and wired the buttons. Button text and clicks come from the base
 * class; this class adds only the title, the message and the optional cancel-button colour.
 */
package com.zenbeto.ngdes.dialogs.confirm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zenbeto.ngdes.R

class CancelAppealConfirmDialog : BaseConfirmDialog() {

    companion object {
        const val TAG_SHOW_CONFIRM = "TAG_SHOW_CONFIRM"
        private const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        private const val ARGUMENT_MESSAGE = "ARGUMENT_MESSAGE"
        private const val ARGUMENT_BUTTON_CONFIRM_TEXT = "ARGUMENT_BUTTON_CONFIRM_TEXT"
        private const val ARGUMENT_BUTTON_CANCEL_TEXT = "ARGUMENT_BUTTON_CANCEL_TEXT"
        private const val ARGUMENT_IS_SHOW_DISMISS_ICON = "ARGUMENT_IS_SHOW_DISMISS_ICON"
        private const val ARGUMENT_IS_BUTTON_CANCEL_HIGHLIGHT = "ARGUMENT_IS_BUTTON_CANCEL_HIGHLIGHT"
        private const val ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE = "ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE"

        /**
         * This overload puts no button labels, so their keys are absent and onCreate falls back to
         * the cancel and labelConfirm strings.
         */
        fun instance(message: String, listener: ConfirmListener, title: String = "", isShowDismissIcon: Boolean = false, isCanceledOnTouchOutside: Boolean = true): CancelAppealConfirmDialog {
            return CancelAppealConfirmDialog().apply {
                arguments = Bundle().apply {
                    putString(ARGUMENT_TITLE, title)
                    putString(ARGUMENT_MESSAGE, message)
                    putBoolean(ARGUMENT_IS_SHOW_DISMISS_ICON, isShowDismissIcon)
                    putBoolean(ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE, isCanceledOnTouchOutside)
                }
                confirmListener = listener
            }
        }

        /**
         * Passing "" for a label still ends with the default label: the key is present, so
         * onCreate keeps "", and BaseConfirmDialog then replaces the empty text with the resource
         * string.
         */
        fun instance(message: String, buttonConfirmText: String, buttonCancelText: String, listener: ConfirmListener, title: String = "", isShowDismissIcon: Boolean = false, isButtonCancelHighlight: Boolean = false, isCanceledOnTouchOutside: Boolean = true): CancelAppealConfirmDialog {
            return CancelAppealConfirmDialog().apply {
                arguments = Bundle().apply {
                    putString(ARGUMENT_TITLE, title)
                    putString(ARGUMENT_MESSAGE, message)
                    putString(ARGUMENT_BUTTON_CONFIRM_TEXT, buttonConfirmText)
                    putString(ARGUMENT_BUTTON_CANCEL_TEXT, buttonCancelText)
                    putBoolean(ARGUMENT_IS_SHOW_DISMISS_ICON, isShowDismissIcon)
                    putBoolean(ARGUMENT_IS_BUTTON_CANCEL_HIGHLIGHT, isButtonCancelHighlight)
                    putBoolean(ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE, isCanceledOnTouchOutside)
                }
                confirmListener = listener
            }
        }
    }

    /**
     * The setter is private, but the instance overloads can assign it through the companion
     * object.
     */
    override var confirmListener: ConfirmListener? = null
        private set
    private lateinit var message: String
    private var title: String? = null
    private var isButtonCancelHighlight: Boolean = false
    private var isShowDismissIcon: Boolean = false
    /**
     * The true default is overwritten in onCreate from the bundle, where a missing key would read
     * as false; both overloads put this key.
     */
    private var isCanceledOnTouchOutSide: Boolean = true

    /**
     * Each access looks the view up again through requireView(), so these getters work only while
     * the view exists.
     */
    override val buttonConfirm: Button
        get() = requireView().findViewById(R.id.buttonConfirm)

    override val buttonCancel: Button
        get() = requireView().findViewById(R.id.buttonCancelDialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.apply {
            // This relies on onCreate having already read the flag from the bundle.
            setCanceledOnTouchOutside(isCanceledOnTouchOutSide)
        }
        return inflater.inflate(R.layout.fragment_dialog_cancel_appeal_confirm, container, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply the retrieved arguments
        arguments?.let {
            // The default applies only when the key is missing or maps to null; both overloads put
            // a non-null message.
            message = it.getString(ARGUMENT_MESSAGE, getString(android.R.string.ok))
            buttonCancelText = it.getString(ARGUMENT_BUTTON_CANCEL_TEXT, getString(R.string.cancel))
            buttonConfirmText = it.getString(ARGUMENT_BUTTON_CONFIRM_TEXT, getString(R.string.labelConfirm))
            title = it.getString(ARGUMENT_TITLE, "")
            isShowDismissIcon = it.getBoolean(ARGUMENT_IS_SHOW_DISMISS_ICON)
            isButtonCancelHighlight = it.getBoolean(ARGUMENT_IS_BUTTON_CANCEL_HIGHLIGHT)
            isCanceledOnTouchOutSide = it.getBoolean(ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val textViewMessage = requireView().findViewById<TextView>(R.id.textMessage)
        textViewMessage.text = message

        val textViewTitle = requireView().findViewById<TextView>(R.id.text_view_title)
        textViewTitle.text = title
        // A null or "" title gives GONE, so instance(message, listener), with its default title
        // "", shows no title row.
        textViewTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE

        // A highlighted cancel button gets the black text, as in SimpleConfirmDialog.
        if (isButtonCancelHighlight) buttonCancel.setTextColor(resources.getColor(R.color.text_color_black))
    }
}
