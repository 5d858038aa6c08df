/*
 * Shows a one-button alert whose title, optional message, button label and close-icon visibility
 * come from the argument bundle that newInstance builds. onCreate copies the bundle into fields,
 * onCreateView inflates the layout, and onActivityCreated writes those fields into the views and
 * wires the two click handlers. The OkayListener hears ok() only from the button, but dismiss() on
 * every dismissal, so an OK tap produces ok() followed by dismiss().
 */
package com.zenbeto.ngdes.dialogs.alert

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseDialog
import com.zenbeto.ngdes.utils.clicks

class NgdesAlertDialog : BaseDialog() {

    /**
     * These fields are filled from the bundle in onCreate; with no arguments set they keep these
     * defaults.
     */
    private var title: String? = null
    private var message: String? = null
    private var button: String? = null
    private var hideImageClose: Boolean = false
    /**
     * Set only by newInstance; every use is null-safe, so a null listener means no callbacks at
     * all.
     */
    private var okayListener: OkayListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply the retrieved arguments
        arguments?.let {
            // If the bundle is not null, then the dialog was created with the newInstance() method
            title = it.getString(ARGUMENT_TITLE)
            message = it.getString(ARGUMENT_MESSAGE)
            button = it.getString(ARGUMENT_BUTTON)
            // A missing key reads as false, so the close icon is shown unless the caller asks
            // otherwise.
            hideImageClose = it.getBoolean(ARGUMENT_HIDE_IMAGE_CLOSE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ngdes_alert_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView() finds the inflated layout, and the fields from
        // onCreate are already set.
        setTitle()
        showOrHideDismiss()
        message()
        setButtonText()

        // The close icon only dismisses, so the listener hears dismiss() through onDismiss but
        // never ok().
        requireView().findViewById<ImageView>(R.id.image_view_dismiss).clicks {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.button_ok).clicks {
            okEvent()
        }
    }

    /**
     * Called for every dismissal, including the one okEvent triggers and any cancel allowed by
     * isCancelable.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        okayListener?.dismiss()
    }

    /**
     * isNullOrEmpty treats null and "" alike, so newInstance(message = "") ends with both the text
     * and the divider GONE.
     */
    private fun message() {
        // If there is no message hide it together with the divider
        if (message.isNullOrEmpty()) {
            hideMessage()
        }
        // Otherwise display the message
        else {
            showMessage()
            setMessage()
        }
    }

    private fun setButtonText() {
        val buttonOk = requireView().findViewById<Button>(R.id.button_ok)
        buttonOk.text = button
    }

    private fun setMessage() {
        val textViewMessage = requireView().findViewById<TextView>(R.id.text_view_message)
        textViewMessage.text = message
    }

    private fun showMessage() {
        val textViewMessage = requireView().findViewById<TextView>(R.id.text_view_message)
        textViewMessage.visibility = View.VISIBLE
        val layoutDivider = requireView().findViewById<View>(R.id.layout_divider)
        layoutDivider.visibility = View.VISIBLE
    }

    private fun hideMessage() {
        val textViewMessage = requireView().findViewById<TextView>(R.id.text_view_message)
        textViewMessage.visibility = View.GONE
        val layoutDivider = requireView().findViewById<View>(R.id.layout_divider)
        layoutDivider.visibility = View.GONE
    }

    private fun showOrHideDismiss() {
        val imageViewDismiss = requireView().findViewById<ImageView>(R.id.image_view_dismiss)
        // GONE rather than INVISIBLE, so a hidden icon also gives up its layout space.
        imageViewDismiss.visibility = if (hideImageClose) View.GONE else View.VISIBLE
    }

    private fun setTitle() {
        val textViewTitle = requireView().findViewById<TextView>(R.id.text_view_title)
        textViewTitle.text = title
    }

    /**
     * ok() runs before dismiss(), and dismiss() leads to onDismiss, so the listener always sees
     * ok() then dismiss() in that order.
     */
    private fun okEvent() {
        okayListener?.ok()
        dismiss()
    }

    interface OkayListener {
        fun ok()

        fun dismiss()
    }

    companion object {
        private const val TAG_NGDES_ALERT_DIALOG = "TAG_NGDES_ALERT_DIALOG"
        private const val ARGUMENT_TITLE = "ARGUMENT_TITLE"
        private const val ARGUMENT_MESSAGE = "ARGUMENT_MESSAGE"
        private const val ARGUMENT_BUTTON = "ARGUMENT_BUTTON"
        private const val ARGUMENT_HIDE_IMAGE_CLOSE = "ARGUMENT_HIDE_IMAGE_CLOSE"

        @JvmStatic
        fun newInstance(title: String? = null, message: String?, okText: String, hideImageClose: Boolean = false, cancelable: Boolean = true, listener: OkayListener) = NgdesAlertDialog().apply {
            arguments = Bundle().apply {
                putString(ARGUMENT_TITLE, title)
                putString(ARGUMENT_MESSAGE, message)
                putString(ARGUMENT_BUTTON, okText)
                putBoolean(ARGUMENT_HIDE_IMAGE_CLOSE, hideImageClose)
            }
            isCancelable = cancelable
            okayListener = listener
        }
    }
}
