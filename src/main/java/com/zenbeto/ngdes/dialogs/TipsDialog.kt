/*
 * Shows a confirm/cancel tips dialog whose texts travel through the fragment arguments Bundle
 * built by instance(). When the host activity is ready, onActivityCreated copies those arguments
 * into the title, content, cancelText and isShowCancel fields. It then fills or hides the title,
 * the cancel button and the bottom line. Both buttons call the optional listener first and then
 * dismiss the dialog. The listener is held only in this instance and is never written to the
 * arguments, so it must be set again on any new instance.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseDialogNew

class TipsDialog : BaseDialogNew() {
    var title = ""
    var content = ""
    var cancelText = ""
    var isShowCancel = false

    var listener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tips, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Argument values replace anything assigned to these fields directly. If arguments is
        // null, the fields keep their current values.
        arguments?.apply {
            title = getString(TAG_TITLE, "")
            content = getString(TAG_CONTENT, "")
            cancelText = getString(TAG_CANCELTEXT, "")
            isShowCancel = getBoolean(TAG_ISSHOWCANCEL, false)
        }

        // An empty title, as from instance("", ...), hides titleTv entirely instead of showing a
        // blank line.
        if (title.isEmpty()) {
            requireView().findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.titleTv).text = title
        }

        if (isShowCancel) {
            requireView().findViewById<TextView>(R.id.cancel).visibility = View.GONE
            requireView().findViewById<View>(R.id.bottomLine).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.contentTv).text = content
        // An empty cancelText hides the cancel button. The text itself is never applied to the
        // button, so the button keeps the text from its layout.
        if (cancelText.isEmpty()) {
            requireView().findViewById<TextView>(R.id.cancel).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            listener?.cancelClickListener()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
            listener?.confirmClickListener()
            dismiss()
        }
    }

    companion object {
        const val TAG_TITLE = "TAG_TITLE"
        const val TAG_CONTENT = "TAG_CONTENT"
        const val TAG_CANCELTEXT = "TAG_CANCELTEXT"
        const val TAG_SHOW_CONFIRM = "TAG_SHOW_CONFIRM"
        const val TAG_ISSHOWCANCEL = "TAG_ISSHOWCANCEL"

        fun instance(title: String, content: String, cancelText: String, isShowCancel: Boolean = false): TipsDialog {
            val f = TipsDialog()
            val bundle = Bundle()
            bundle.putString(TAG_TITLE, title)
            bundle.putString(TAG_CONTENT, content)
            bundle.putString(TAG_CANCELTEXT, cancelText)
            bundle.putBoolean(TAG_ISSHOWCANCEL, isShowCancel)
            f.arguments = bundle
            return f
        }
    }

    interface OnClickListener {
        fun confirmClickListener()
        fun cancelClickListener()
    }
}
