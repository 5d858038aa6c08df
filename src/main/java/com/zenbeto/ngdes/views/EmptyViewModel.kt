package com.zenbeto.ngdes.views

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Shows a "no data" message at the top of parent, above or under the list it holds, and hides it
 * again. The message view is added to parent on the first showEmptyView.
 */
class EmptyViewModel(private val inflater: LayoutInflater, private val parent: ViewGroup) {
    private var emptyView: TextView? = null

    fun showEmptyView(message: String) {
        val view = emptyView ?: TextView(inflater.context).also {
            val padding = (48 * parent.resources.displayMetrics.density).toInt()
            it.gravity = Gravity.CENTER
            it.setPadding(padding, padding, padding, padding)
            parent.addView(it, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            emptyView = it
        }
        view.text = message
        view.visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        emptyView?.visibility = View.GONE
    }
}
