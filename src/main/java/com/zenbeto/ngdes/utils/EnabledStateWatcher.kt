/*
 * Recomputes a button's enabled state after any edit, enabling it only when every watched EditText
 * is non-empty; an empty list leaves it enabled.
 */
package com.zenbeto.ngdes.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

class EnabledStateWatcher(private val button: Button, private val editTexts: List<EditText>) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // Set button enabled state by EditTexts empty state
        var allFilled = true
        editTexts.forEach {
            if (it.text.isNullOrEmpty()) {
                allFilled = false
                // This only skips to the next field; the loop still visits all of them, which
                // leaves the result unchanged.
                return@forEach
            }
        }
        button.isEnabled = allFilled
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
