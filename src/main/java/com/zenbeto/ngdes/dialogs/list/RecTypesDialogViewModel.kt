/*
 * Owns a list of RecCheckable items, keeps isChecked true only for the item at selectedPosition,
 * and shows a RecTypesDialog over that list. Row taps move selectedPosition and refresh the flags;
 * confirm forwards the chosen index to the caller's block, and cancel restores the selection from
 * before the first tap. show resets both selection fields from its position argument.
 */
package com.zenbeto.ngdes.dialogs.list

import android.view.Gravity
import androidx.fragment.app.FragmentManager

class RecTypesDialogViewModel<T: RecCheckable>(
    private val title: String,
    private var selectedPosition: Int = 0
) {

    private var dialog: RecTypesDialog? = null

    val dataSource = ArrayList<T>()

    // Selection the dialog opened with, restored on cancel; -1 when no tap yet
    private var preSelectedPosition = -1

    fun show(
        gravity: Int = Gravity.BOTTOM,
        position: Int,
        fragmentManager: FragmentManager,
        confirmBlock: (Int) -> Unit
    ) {
        // Set, with flags refreshed, before the dialog is built so the first render checks the
        // given row.
        selectedPosition = position
        preSelectedPosition = -1

        refreshDataSource()

        dialog = RecTypesDialog.newInstance(
            title,
            position,
            dataSource,
            object : RecTypesDialog.OnSelectedListener {
                override fun cancel() {
                    // Restores the selection the dialog opened with: open at 0, tap 2, tap 3
                    // gives preSelectedPosition 0, so cancel restores 0.
                    if(preSelectedPosition != -1){
                        selectedPosition = preSelectedPosition
                        preSelectedPosition = -1
                        refreshDataSource()
                    }
                }

                override fun confirm(position: Int) {
                    // Cleared so a later cancel has nothing to restore; selectedPosition already
                    // holds the confirmed index from the selected calls.
                    preSelectedPosition = -1
                    confirmBlock(position)
                }

                override fun selected(position: Int) {
                    if (preSelectedPosition == -1) preSelectedPosition = selectedPosition
                    selectedPosition = position
                    refreshDataSource()
                }
            },
            gravity
        )
        dialog?.show(fragmentManager, RecTypesDialog.TAG_REC_TYPES_DIALOG)
    }

    fun addDataSource(source: List<T>) {
        source.forEachIndexed { index, checkable ->
            checkable.isChecked = index == selectedPosition
        }
        dataSource.addAll(source)
    }

    fun refreshDataSource(){
        // If selectedPosition is out of range, every item ends up unchecked.
        dataSource.forEachIndexed { index, checkable ->
            checkable.isChecked = index == selectedPosition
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

    fun getSelectedContext(): T {
        return dataSource[selectedPosition]
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun select(index: Int){
        // Flags are not updated here; they follow only after refreshDataSource or show.
        selectedPosition = index
    }

}
