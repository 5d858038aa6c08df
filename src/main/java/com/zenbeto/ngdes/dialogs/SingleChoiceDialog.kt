/*
 * A list dialog, at the bottom by default, that shows strings with an optional title, a cancel
 * button and dismissal on tapping the root layout. newInstance puts the title and list into
 * arguments, which onCreate reads back, while the listener is kept only in a field. Choosing a row
 * calls listener.selected(position) and dismisses, and dismisCall runs in onDestroy after any kind
 * of dismissal.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.dialogs.adapter.SingleChoiceAdapter
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.MaxHeightRecyclerView

/**
 * 底部单选弹窗
 */
class SingleChoiceDialog(dialogGravity: Int = Gravity.BOTTOM) : BaseGravityDialogNew(dialogGravity) {
    private var listener: OnSelectedListener? = null
    private var dataSource: ArrayList<String> = arrayListOf()
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When arguments is null, both fields keep their defaults: an empty list and an empty
            // title.
            dataSource = it.getSerializable(TAG_SINGLE_CHOICE_DIALOG_DATA_SOURCE) as ArrayList<String>
            title = it.getString(TAG_SINGLE_CHOICE_DIALOG_TITLE, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.dialog_single_choice, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // An empty title hides the whole title row; buildAdapter passes the same check to the
        // adapter.
        if (title.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.titleTv_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.titleTv).text = title
        } else {
            requireView().findViewById<LinearLayout>(R.id.titleTv_layout).visibility = View.GONE
        }
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recycleView).adapter = buildAdapter()
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.root_layout).onClick {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    private fun buildAdapter(): SingleChoiceAdapter {
        return SingleChoiceAdapter(
            dataSource,
            title.isNotEmpty(),
            object : SingleChoiceAdapter.OnClickListener {
                // Both the callback and the dismiss depend on listener, so without one a tap on a
                // row changes nothing.
                override fun onClick(position: Int) {
                    listener?.let {
                        it.selected(position)
                        dismiss()
                    }
                }
            })
    }

    /**
     * Assigned by the caller and run from onDestroy, so it fires after cancel, outside taps and
     * selections alike.
     */
    var dismisCall: (() -> Unit)? = null

    override fun onDestroy() {
        super.onDestroy()
        dismisCall?.invoke()
    }

    interface OnSelectedListener {
        fun selected(position: Int)
    }

    companion object {
        private const val TAG_SINGLE_CHOICE_DIALOG_DATA_SOURCE = "TAG_SINGLE_CHOICE_DIALOG_DATA_SOURCE"
        const val TAG_SINGLE_CHOICE_DIALOG_TITLE = "TAG_SINGLE_CHOICE_DIALOG_TITLE"
        /**
         * Because the constructor takes a default for gravity, a dialog that Android rebuilds
         * itself gets Gravity.BOTTOM and no listener, though its arguments survive.
         */
        fun newInstance(
            title: String,
            dataSource: ArrayList<String>,
            listener: OnSelectedListener,
            gravity: Int = Gravity.BOTTOM
        ) = SingleChoiceDialog(gravity).apply {
            val bundle = Bundle().apply {
                putSerializable(TAG_SINGLE_CHOICE_DIALOG_DATA_SOURCE, dataSource)
                putString(TAG_SINGLE_CHOICE_DIALOG_TITLE, title)
            }
            arguments = bundle
            this.listener = listener
        }
    }
}
