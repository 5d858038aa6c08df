/*
 * Shows a centered prompt dialog with an optional title, a content text and a confirm button.
 * newInstance packs the title, content and hide flag into the fragment arguments, and
 * onActivityCreated reads them back into the fields before filling the views. When the hide flag
 * is false, the dialog ignores outside taps, swallows the back and menu keys and refuses dismiss,
 * so only mDismiss can close it. A confirm tap calls the registered listener first, then dismiss.
 */
package com.zenbeto.ngdes.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.utils.onClick
import timber.log.Timber

/**
 * Note：提示窗
 */
class PerpetualHistoricalRecordsDialog : BaseGravityDialogNew(Gravity.CENTER) {

    var title = ""
    var content = ""

    /**
     * 是否可以手动隐藏前面的
     */
    var isCanIHideIt = true  // 这里设置了默认值

    companion object {
        const val TAG_TITLE = "TAG_TITLE"
        const val TAG_CONTENT = "TAG_CONTENT"
        const val TAG_ISCANIHIDEIT = "TAG_ISCANIHIDEIT"

        /**
         * A null isCanIHideIt is stored as true. A null title is stored as null and later falls
         * back to the field's empty default.
         */
        fun newInstance(
            title: String? = "",
            content: String,
            isCanIHideIt: Boolean? = true,
        ): PerpetualHistoricalRecordsDialog {

            val fragment = PerpetualHistoricalRecordsDialog()
            val args = Bundle().apply {
                putString(TAG_TITLE, title)
                putString(TAG_CONTENT, content)
                putBoolean(TAG_ISCANIHIDEIT, isCanIHideIt ?: true)
            }
            fragment.arguments = args
            return fragment
        }

        const val TAG_SHOW_CONFIRM = "TAG_SHOW_CONFIRM"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_perpetual_historical_records, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let { d ->
            this.title = d.getString(TAG_TITLE) ?: title
            this.content = d.getString(TAG_CONTENT) ?: content
            // getBoolean returns false when the key is absent, but arguments built by newInstance
            // always carry it.
            this.isCanIHideIt = d.getBoolean(TAG_ISCANIHIDEIT)
        }
        if (!(this.isCanIHideIt == true)) {
            dialog?.let {
                // 点击dialog的其它区域不dismiss本弹框
                it.setCanceledOnTouchOutside(false)
                // 拦截返回键和菜单键
                setCanIHideIt(it)
            }
        }

        // An empty title hides the title view, so newInstance(content = "x") shows only the
        // content and the button.
        if (title.isEmpty()) {
            requireView().findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.titleTv).text = title
        }

        requireView().findViewById<TextView>(R.id.contentTv).text = content
        // The listener runs before dismiss. With isCanIHideIt false, the callback still fires but
        // the dialog stays open.
        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
            listener?.confirmClickListener()
            dismiss()
        }

        // 根布局的点击不做处理
        requireView().findViewById<LinearLayout>(R.id.root_layout).onClick {

        }
    }


    /**
     * Shared by setListener and setConfirmListener, so whichever is called last wins.
     */
    private var listener: OnClickListener? = null

    interface OnClickListener {
        fun confirmClickListener()
    }

    fun getListener(): OnClickListener? {
        return listener
    }

    fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }

    fun setConfirmListener(listener: OnClickListener) {
        this.listener = listener
    }

    private fun setCanIHideIt(dialog: Dialog) {
        // Returning true consumes the key, so back and menu are swallowed. Any other key returns
        // false and gets default handling.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // 消费返回键和菜单键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true
                }
                return keyCode == KeyEvent.KEYCODE_MENU
            }
        })
    }

    /**
     * 仅在允许隐藏时关闭本框
     */
    override fun dismiss() {
        // Guards every dismiss path in this class, including the confirm button.
        if (isCanIHideIt == true) {
            super.dismiss()
        }
        Timber.d("")
    }

    /**
     *  无条件关闭本框
     */
    fun mDismiss() {
        // Bypasses the isCanIHideIt check by calling the base dismiss directly.
        super.dismiss()
    }

}
