/*
 * Holds a list of Checkable items with a selected index and opens a CheckableListDialog over them.
 * The dialog's selection callback writes back into selectedPosition before the caller's block
 * runs, so the getters reflect the last tap; the list is filled with addDataSource before show.
 */
package com.zenbeto.ngdes.dialogs.list

import android.view.Gravity
import androidx.fragment.app.FragmentManager

class CheckableListDialogViewModel<T : Checkable>(
    private val title: String,
    private var selectedPosition: Int = 0
) {

    private var dialog: CheckableListDialog? = null

    var warehouseState = 0

    val dataSource = ArrayList<T>()

    fun show(gravity: Int = Gravity.BOTTOM, fragmentManager: FragmentManager, foo: (Int) -> Unit) {
        dialog = CheckableListDialog.newInstance(
            title,
            warehouseState,
            selectedPosition,
            dataSource,
            object : CheckableListDialog.OnSelectedListener {
                override fun selected(position: Int) {
                    // Stored before foo runs, so foo can already read the new selection through
                    // this object.
                    selectedPosition = position
                    foo(position)
                }
            },
            gravity
        )
        dialog?.show(fragmentManager, "TAG_CHECKABLE_LIST")
    }

    fun addDataSource(source: List<T>, context: String = ""){
        dataSource.addAll(source)

        // Scans the whole list, earlier entries included, and keeps the first match; with no match
        // selectedPosition keeps its prior value.
        for ((index, checkable) in dataSource.withIndex()) {
            if(checkable.context == context) {
                selectedPosition = index
                break
            }
        }
    }


    fun clearDataSource() {
        dataSource.clear()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    fun notifyDataSource() {
        dialog?.notifyDataSource()
    }

    fun isDialogCreated() = dialog != null

    /**
     * Needs a non-empty list with selectedPosition in range, otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    fun getSelectedContext(): T {
        return dataSource[selectedPosition]
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun select(position: Int) {
        selectedPosition = position
    }

    fun getSelectedPosition(context: String) : Int {
        // Returns 0 both for a match at index 0 and for no match, and leaves selectedPosition
        // unchanged.
        if (context.isEmpty()) return 0

        dataSource.forEachIndexed { index, checkable ->
            if(checkable.context == context)  {
                return index
            }
        }

        return 0
    }

}

fun <T> arrayToCheckableList(array: Array<T>): ArrayList<Checkable> {
    val list = arrayListOf<Checkable>()
    array.forEach {
        list.add(object : Checkable {
            // A getter, so toString is called on the element on every read rather than once.
            override val context: String
                get() = it.toString()
        })
    }
    return list
}
