/*
 * Provides Android view helpers: input filters and a post-edit check that keep text and numeric
 * fields within limits, string validators for email, phone, password and code, and short wrappers
 * that attach click, focus, check, color and background settings to views. The filters are
 * returned as InputFilter objects to install on a field. limitInputDecimals runs on the current
 * text and either rewrites the field or passes the accepted value to its callback. The clicks
 * wrapper drops repeat taps within 500 ms.
 */
package com.zenbeto.ngdes.utils

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.zenbeto.ngdes.defaultErrorAction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * Returns "" to drop an insertion only when the inserted text is exactly one space; null keeps the
 * change, so pasted text that contains spaces still passes.
 */
fun blankAreNotAdmittedFilter(): InputFilter =
    InputFilter { source, _, _, _, _, _ ->
        when (source) {
            " " -> ""
            else -> null
        }
    }

fun maxLengthFilter(maxLength: Int): InputFilter =
    InputFilter.LengthFilter(maxLength)

fun dotAreNotAdmittedFilter(): InputFilter =
    InputFilter { source, _, _, _, _, _ ->
        when (source) {
            "." -> ""
            else -> null
        }
    }

fun numberFilter(maxLimit: String, decimals: Int) = object : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        if (source == null) return null
        return try {
            val input = source.toString()
            // Builds the text the field would hold after the edit, e.g. dest "12" with the cursor
            // at the end and source "5" gives "125", which is then compared with maxLimit.
            val full = dest?.replaceRange(dstart, dend, source.subSequence(start, end))?.toString() ?: input
            when {
                // An empty source is a deletion, and returning "" lets it go through.
                source.isEmpty() -> ""
                // A lone "." cannot be parsed by BigDecimal, so it is accepted here rather than
                // falling into the catch.
                full == "." -> input
                BigDecimal(full).compareTo(BigDecimal(maxLimit)) > 0 -> {
                    ""
                }
                else -> {
                    input
                }
            }

        } catch (e: Exception) {
            ""
        }
    }
}

/**
 * Each rejecting branch rewrites the field instead of calling block, so only a value that passes
 * every check reaches block.
 */
fun limitInputDecimals(edit: EditText, decimals: Int = 2, maxLimit: String = Long.MAX_VALUE.toString(), block: (String) -> Unit) {
    val input = edit.text.toString()
    val value = input.trim()
    try {
        when {
            value.startsWith(".") -> {
                edit.setTextKeepState("")
            }
            // Values above maxLimit are replaced by maxLimit itself; an empty or unparsable value
            // throws, is ignored by the catch, and block is not called.
            BigDecimal(value).compareTo(BigDecimal(maxLimit)) > 0 -> {
                edit.setTextKeepState(maxLimit)
            }
            // Removes the last character when a leading zero is followed by more digits, e.g. "05"
            // becomes "0", while "0.5" is kept because its dot sits at index 1.
            value.startsWith("0") && value.length >  1 && value.indexOf(".") != 1 -> {
                edit.setTextKeepState(value.substring(0, value.length - 1))
            }
            value.split(".").size > 2 -> {
                edit.setTextKeepState(value.substring(0, value.length - 1))
            }
            (value.split(".").size == 2 && value.split(".")[1].length > decimals) -> {
                // With decimals 2, "1.234" has three fraction digits and is cut to "1.23".
                edit.setTextKeepState(value.substring(0, value.length - 1))
            }
            else -> {
                block(value)
            }
        }
    } catch (e: Exception){}

}


@Suppress("UNUSED")
fun CharSequence.isNotMail(): Boolean {
    return !Regex("""^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\.[a-zA-Z0-9-]+)*\.[a-zA-Z0-9]{2,6}$""").matches(this)
}

fun CharSequence.isNotPhone(): Boolean {
    // Empty input counts as not a phone; otherwise it must be exactly 11 digits starting with 1.
    return if (count() == 0)   true else !Regex("""^1[0-9]{10}$""").matches(this)
}


fun CharSequence.incorrectPassword(): Boolean {
    // Valid lengths are 6 to 20 characters inclusive.
    return 6 > count() || 20 < count()
}

fun CharSequence.incorrectCode(): Boolean {
    return 6 != count()
}

fun View.clicks(foo: () -> Unit) {
    // throttleFirst passes the first click and ignores further clicks for the next 500 ms; errors
    // go to defaultErrorAction.
    RxView.clicks(this).throttleFirst(500, TimeUnit.MILLISECONDS)
        .subscribeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = defaultErrorAction, onNext = { foo() })
}

fun <T: TextView> T.textColor(resId: Int) {
    // The two-argument getColor exists from API 23 (M); older versions use the single-argument
    // form.
    this.setTextColor(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) this.resources.getColor(resId, null)
        else this.resources.getColor(resId))
}

/**
 * JvmName gives Java callers a separate static name for this wrapper.
 */
@JvmName("textColorOf")
fun textColor(view: TextView, resId: Int) = view.textColor(resId)

fun View.background(drawable: Drawable?) {
    this.background = drawable
}

fun View.background(bar: () -> Drawable?) {
    this.background = bar.invoke()
}

fun EditText.onFocus(block: (Boolean) -> Unit = {}) {
    setOnFocusChangeListener { _, boolean ->  block(boolean) }
}

fun View.onClick(foo: () -> Unit) {
    setOnClickListener { foo() }
}

@JvmName("onClickOf")
fun onClick(view: View, foo: () -> Unit) = view.onClick(foo)

fun RadioGroup.onCheck(foo: (id: Int) -> Unit) {
    setOnCheckedChangeListener { _, int -> foo(int) }
}
