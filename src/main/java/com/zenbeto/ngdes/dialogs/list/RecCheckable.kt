/*
 * Adds a mutable checked flag to Checkable, which RecTypesDialogViewModel sets and RecTypesAdapter
 * renders.
 */
package com.zenbeto.ngdes.dialogs.list

interface RecCheckable : Checkable {
    var isChecked : Boolean
}
