/*
 * Shows a titled single-choice list in a dialog placed by the given gravity. The factories put the
 * items (as a serializable list), the title and the preselected index into the arguments, and
 * onCreate reads them. onActivityCreated shows the current choice, copies the items into
 * dataSourceNew and attaches an adapter over that copy. A tap stores the position, reports it to
 * the listener, updates the chosen label and dismisses the dialog. The listener is set directly on
 * the instance, not in the arguments.
 */
package com.zenbeto.ngdes.dialogs.list

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.experimental.addDivider
import com.zenbeto.ngdes.utils.clicks
import com.zenbeto.ngdes.views.MaxHeigthRecyclerView

class CheckableListDialog(dialogGravity: Int = Gravity.BOTTOM) : BaseGravityDialog(dialogGravity) {

    private var selectedPosition = 0
    private var dataSource = ArrayList<Checkable>()
    private var dataSourceNew = ArrayList<Checkable>()
    private var title = ""
    private var listener: OnSelectedListener? = null
    private var warehouseState = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            // The cast is unchecked. If the key is missing, getSerializable returns null and the
            // cast to a non-null list throws.
            dataSource = getSerializable(TAG_DATA_SOURCE) as ArrayList<Checkable>
            title = getString(TAG_TITLE, "")
            // Defaults to 0, the first item, when no position was stored.
            selectedPosition = getInt(TAG_POSITION)
            // Only the second factory writes this literal key. Otherwise the value stays -1.
            warehouseState = getInt("warehouseState", -1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_choose_types, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.textTitle).text = title
        // selectedPosition must index into dataSource, so an empty list or an out-of-range
        // position throws here. For example, a list of three items with position 3 fails.
        requireView().findViewById<TextView>(R.id.textChose).text = dataSource[selectedPosition].context
        requireView().findViewById<MaxHeigthRecyclerView>(R.id.recycleView).addDivider()

        // The adapter holds this same list object, so the list is refilled in place rather than
        // replaced. This lets notifyDataSource redraw whatever the list now contains.
        dataSourceNew.run {
            clear()
            addAll(dataSource)
        }

        requireView().findViewById<MaxHeigthRecyclerView>(R.id.recycleView).adapter = buildAdapter()
        requireView().findViewById<ImageView>(R.id.imageCancel).clicks { dismiss() }
    }

    fun notifyDataSource() {
        // requireView throws if the dialog has no view, so call this only while the dialog is
        // shown.
        requireView().findViewById<MaxHeigthRecyclerView>(R.id.recycleView)?.adapter?.notifyDataSetChanged()
    }

    /**
     * The adapter receives the value selectedPosition has at build time.
     */
    private fun buildAdapter() = CheckableListAdapter(dataSourceNew, selectedPosition, object : CheckableListAdapter.OnClickListener {
        override fun onClick(position: Int) {
            selectedPosition = position
            requireView().findViewById<MaxHeigthRecyclerView>(R.id.recycleView).adapter?.notifyDataSetChanged()
            // The listener is told before the label changes and before the dialog dismisses.
            listener?.selected(selectedPosition)
            requireView().findViewById<TextView>(R.id.textChose).text =
                dataSourceNew[selectedPosition].context
            dismiss()
        }
    })

    interface OnSelectedListener {
        fun selected(position: Int)
    }

    companion object {

        const val TAG_CHECKABLE_LIST = "TAG_CHECKABLE_LIST"

        private const val TAG_DATA_SOURCE = "TAG_DATA_SOURCE"
        private const val TAG_TITLE = "TAG_TITLE"
        private const val TAG_POSITION = "TAG_POSITION"

        fun newInstance(
            title: String,
            position: Int,
            dataSource: ArrayList<out Checkable>,
            listener: OnSelectedListener,
            gravity: Int = Gravity.BOTTOM
        ): CheckableListDialog {
            val instance = CheckableListDialog(gravity)
            val bundle = Bundle().apply {
                putSerializable(TAG_DATA_SOURCE, dataSource)
                putString(TAG_TITLE, title)
                putInt(TAG_POSITION, position)
            }
            instance.arguments = bundle
            instance.listener = listener
            return instance
        }

        /**
         * Same as the first factory, but it also stores warehouseState.
         */
        fun newInstance(
            title: String,
            warehouseState:Int,
            position: Int,
            dataSource: ArrayList<out Checkable>,
            listener: OnSelectedListener,
            gravity: Int = Gravity.BOTTOM
        ): CheckableListDialog {
            val instance = CheckableListDialog(gravity)
            val bundle = Bundle().apply {
                putSerializable(TAG_DATA_SOURCE, dataSource)
                putString(TAG_TITLE, title)
                putInt(TAG_POSITION, position)
                putInt("warehouseState", warehouseState)
            }
            instance.arguments = bundle
            instance.listener = listener
            return instance
        }
    }
}
