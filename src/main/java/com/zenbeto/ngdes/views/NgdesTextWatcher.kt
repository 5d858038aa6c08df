/*
 * Keeps a clear button in step with an EditText: the button shows only while the field has text,
 * on focus change also only while focused, and a click empties the field.
 */
package com.zenbeto.ngdes.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.zenbeto.ngdes.utils.clicks

open class NgdesTextWatcher(editText: EditText, val view: View) : TextWatcher{

    init {

        view.clicks {
            editText.setText("")
        }

        editText.setOnFocusChangeListener { _, hasFocus ->
            view.visibility = if(hasFocus && editText.text.isNotEmpty()) View.VISIBLE
            else View.INVISIBLE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Runs only once the caller adds this watcher to the EditText; the constructor does not
     * register it.
     */
    override fun afterTextChanged(s: Editable?) {
        view.visibility = if(s != null && s.isNotEmpty()) View.VISIBLE
                    else View.INVISIBLE
    }

}
