/*
 * Pairs a bank name with its code and exposes the name as Checkable context.
 */
package com.zenbeto.ngdes.otc

import com.zenbeto.ngdes.dialogs.list.Checkable

data class Bank(val name: String, val code: String) : Checkable {

    override val context: String get() = name
}
