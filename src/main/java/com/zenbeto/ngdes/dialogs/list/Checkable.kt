/*
 * Supplies the label text shown in each row of the checkable list.
 */
package com.zenbeto.ngdes.dialogs.list

interface Checkable {
    val context: String
}
