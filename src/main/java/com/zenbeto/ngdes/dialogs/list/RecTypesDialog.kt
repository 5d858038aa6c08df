/*
 * A gravity-placed dialog fragment that lists RecCheckable items and reports single-choice taps,
 * cancel and confirm to an OnSelectedListener. newInstance stores title, start position and list
 * in the arguments Bundle and sets the listener directly; onCreate reads the arguments back, and
 * onActivityCreated fills the title, attaches the adapter and wires the two buttons. Each row tap
 * updates the dialog's own selectedPosition, tells the listener, then rebinds all rows, so the
 * listener must update the isChecked flags for the change to show.
 */
package com.zenbeto.ngdes.dialogs.list

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.experimental.addDivider
import com.zenbeto.ngdes.utils.clicks

class RecTypesDialog(dialogGravity: Int = Gravity.BOTTOM) : BaseGravityDialog(dialogGravity) {

    companion object {

        private const val TAG_DATA_SOURCE = "TAG_DATA_SOURCE"
        private const val TAG_TITLE = "TAG_TITLE"
        private const val TAG_POSITION = "TAG_POSITION"
        const val TAG_REC_TYPES_DIALOG = "TAG_REC_TYPES_DIALOG"

        fun newInstance(
            title: String,
            position: Int,
            dataSource: ArrayList<out Checkable>,
            listener: OnSelectedListener,
            gravity: Int = Gravity.BOTTOM
        ): RecTypesDialog {
            val dialog = RecTypesDialog(gravity)
            val bundle = Bundle()
            // onCreate casts this list back to ArrayList<RecCheckable>, so callers must pass
            // RecCheckable items even though the parameter accepts any Checkable.
            bundle.putSerializable(TAG_DATA_SOURCE, dataSource)
            bundle.putString(TAG_TITLE, title)
            bundle.putInt(TAG_POSITION, position)
            dialog.arguments = bundle
            // The listener is not kept in the arguments, so a dialog built any other way has none
            // and every callback is skipped.
            dialog.listener = listener
            return dialog
        }
    }

    private var listener : OnSelectedListener? = null

    private var selectedPosition = 0

    private var dataSource = ArrayList<RecCheckable>()

    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            @Suppress("UNCHECKED_CAST")
            dataSource = it.getSerializable(TAG_DATA_SOURCE) as ArrayList<RecCheckable>
            title = it.getString(TAG_TITLE, "")
            selectedPosition = it.getInt(TAG_POSITION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_choose_types_erc, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Blocks back-press and outside-tap dismissal, so a user can close the dialog only through
        // the two buttons, each of which calls the listener before dismissing.
        isCancelable = false

        view!!.findViewById<TextView>(R.id.textTitle).text = title

        view!!.findViewById<RecyclerView>(R.id.recycleView).addDivider()

        view!!.findViewById<RecyclerView>(R.id.recycleView).adapter = buildAdapter()

        view!!.findViewById<TextView>(R.id.textViewCancel).clicks {
            listener?.cancel()
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.textViewConfirm).clicks {
            // Sends the dialog's own selectedPosition: the start position if no row was tapped,
            // otherwise the last tapped row.
            listener?.confirm(selectedPosition)
            dismiss()
        }
    }

    fun notifyDataSource() {
        view!!.findViewById<RecyclerView>(R.id.recycleView)?.adapter?.notifyDataSetChanged()
    }

    private fun buildAdapter(): RecTypesAdapter {
        return RecTypesAdapter(dataSource, object : RecTypesAdapter.OnClickListener {
            override fun onClick(position: Int) {
                selectedPosition = position
                // The listener is told first so it can update the isChecked flags before the
                // rebind below reads them.
                listener?.selected(selectedPosition)
                view!!.findViewById<RecyclerView>(R.id.recycleView).adapter?.notifyDataSetChanged()
            }
        })
    }


    interface OnSelectedListener {
        fun cancel()
        fun confirm(position: Int)
        fun selected(position: Int)
    }
}
