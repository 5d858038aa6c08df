/*
 * Lets a caller react to an EditText's text only after each change, by wrapping the lambda in a
 * TextWatcher whose other two callbacks do nothing.
 */
package com.zenbeto.ngdes.experimental

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

inline fun <T : EditText> T.afterTextChanged(crossinline block: (Editable?) -> Unit) {
  this.addTextChangedListener(object : TextWatcher {
    override fun afterTextChanged(s: Editable?) = block(s)
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
  })
}
