/*
 * Shows a confirmation dialog built from fragment arguments. The companion factories pack the
 * message, optional title, button labels and flags into a Bundle. onCreate reads them back into
 * fields, and onActivityCreated applies them to the inflated layout. The confirm listener is
 * assigned directly on the instance rather than carried in the arguments. The two button
 * properties look up their views on every access, so they work only while the fragment's view
 * exists.
 */
package com.zenbeto.ngdes.dialogs.confirm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import com.zenbeto.ngdes.R

class SimpleConfirmDialog : BaseConfirmDialog() {

    /**
     * Lateinit and assigned only in onCreate from the arguments, so the dialog must be created
     * with arguments before its view is set up.
     */
    private lateinit var message: String
    private var title: String? = null
    private var isShowDismissIcon: Boolean = false
    private var isButtonCancelHighlight: Boolean = false
    /**
     * Read in onCreate, which runs before onCreateView, so the value from the arguments is already
     * in place when onCreateView applies it to the dialog.
     */
    private var isCanceledOnTouchOutSide = true

    override val buttonConfirm: Button
        get() = requireView().findViewById(R.id.buttonConfirm)

    override val buttonCancel: Button
        get() = requireView().findViewById(R.id.buttonCancelDialog)

    override var confirmListener: ConfirmListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutSide)
        return inflater.inflate(R.layout.fragment_dialog_simple_confirm, container, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Inside apply, getString with a resource id resolves to the fragment's resource
            // lookup, since Bundle has no such overload. Each fallback is used only when its key
            // is absent from the arguments.
            message = getString(ARGUMENT_MESSAGE, getString(android.R.string.ok))
            // The shorter factory stores no button labels, so dialogs made through it fall back to
            // the cancel and confirm string resources here.
            buttonCancelText = getString(ARGUMENT_BUTTON_CANCEL_TEXT, getString(R.string.cancel))
            buttonConfirmText = getString(ARGUMENT_BUTTON_CONFIRM_TEXT, getString(R.string.labelConfirm))
            title = getString(ARGUMENT_TITLE,"")
            isShowDismissIcon = getBoolean(ARGUMENT_IS_SHOW_DISMISS_ICON)
            isButtonCancelHighlight = getBoolean(ARGUMENT_IS_BUTTON_CANCEL_HIGHLIGHT)
            // Both factories always write this key, so getBoolean's false default is not reached
            // through them.
            isCanceledOnTouchOutSide = getBoolean(ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView finds the inflated layout.
        requireView().findViewById<TextView>(R.id.textMessage).text = message
        requireView().findViewById<TextView>(R.id.text_view_title).text = title

        // Title and divider are only shown when a title is set
        val isShowTitle = !title.isNullOrEmpty()
        requireView().findViewById<TextView>(R.id.text_view_title).isVisible = isShowTitle

        requireView().findViewById<View>(R.id.view_divider).isVisible = isShowTitle

        // A highlighted cancel button gets the black text color, otherwise the dark one. The
        // shorter factory stores no highlight flag, so getBoolean yields false and the dark color
        // is used.
        buttonCancel.setTextColor(if (isButtonCancelHighlight) resources.getColor(R.color.text_color_black) else resources.getColor(R.color.text_color_dark))
    }

    companion object {

        const val TAG_SHOW_CONFIRM = "TAG_SHOW_CONFIRM"

        /**
         * Argument keys shared by the factories, which write them, and onCreate, which reads them.
         */
        private const val ARGUMENT_MESSAGE = "ARGUMENT_MESSAGE"
        private const val ARGUMENT_BUTTON_CONFIRM_TEXT = "ARGUMENT_BUTTON_CONFIRM_TEXT"
        private const val ARGUMENT_BUTTON_CANCEL_TEXT = "ARGUMENT_BUTTON_CANCEL_TEXT"
        private const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        private const val ARGUMENT_IS_SHOW_DISMISS_ICON = "ARGUMENT_IS_SHOW_DISMISS_ICON"
        private const val ARGUMENT_IS_BUTTON_CANCEL_HIGHLIGHT = "ARGUMENT_IS_BUTTON_CANCEL_HIGHLIGHT"
        private const val ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE = "ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE"

        fun instance(
            message: String,
            buttonConfirmText: String,
            buttonCancelText: String,
            listener: ConfirmListener,
            title: String = "",
            isShowDismissIcon: Boolean = false,
            isButtonCancelHighlight: Boolean = false,
            isCanceledOnTouchOutside: Boolean = true
        ): SimpleConfirmDialog {
            val dialog = SimpleConfirmDialog()
            val bundle = Bundle()
            bundle.putString(ARGUMENT_TITLE, title)
            bundle.putString(ARGUMENT_MESSAGE, message)
            bundle.putString(ARGUMENT_BUTTON_CONFIRM_TEXT, buttonConfirmText)
            bundle.putString(ARGUMENT_BUTTON_CANCEL_TEXT, buttonCancelText)
            bundle.putBoolean(ARGUMENT_IS_SHOW_DISMISS_ICON, isShowDismissIcon)
            bundle.putBoolean(ARGUMENT_IS_BUTTON_CANCEL_HIGHLIGHT, isButtonCancelHighlight)
            bundle.putBoolean(ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE, isCanceledOnTouchOutside)
            dialog.arguments = bundle
            dialog.confirmListener = listener
            return dialog
        }

        /**
         * Keeps the default button labels from onCreate and leaves the cancel button
         * unhighlighted. With the default empty title, the title and divider stay hidden.
         */
        fun instance(
            message: String,
            listener: ConfirmListener,
            title: String = "",
            isShowDismissIcon: Boolean = false,
            isCanceledOnTouchOutside: Boolean = true
        ): SimpleConfirmDialog {
            val dialog = SimpleConfirmDialog()
            val bundle = Bundle()
            bundle.putString(ARGUMENT_TITLE, title)
            bundle.putString(ARGUMENT_MESSAGE, message)
            bundle.putBoolean(ARGUMENT_IS_SHOW_DISMISS_ICON, isShowDismissIcon)
            bundle.putBoolean(ARGUMENT_IS_CANCELED_ON_TOUCH_OUTSIDE, isCanceledOnTouchOutside)
            dialog.arguments = bundle
            dialog.confirmListener = listener
            return dialog
        }
    }
}
