/*
 * Extension helpers for any RecyclerView subtype. One adds a vertical-line divider built with the
 * application instance. The other registers a scroll listener that runs a callback when scrolling
 * stops with the final adapter item visible.
 */
package com.zenbeto.ngdes.experimental

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.views.DividerItemDecoration

fun <T : RecyclerView> T.addDivider() {
    addItemDecoration(DividerItemDecoration.verticalLine(NgdesApplication.instance))
}

fun <T : RecyclerView> T.onLoadMore(condition: Boolean = true, block: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // This is checked only once scrolling is idle. It throws if the layout manager is
                // not a LinearLayoutManager or if no adapter is set.
                val layoutManager = (layoutManager as? LinearLayoutManager)
                    ?: error("No LayoutManager")
                val adapter = adapter ?: error("No Adapter")
                val lastPosition = layoutManager.findLastVisibleItemPosition()
                // condition is fixed when the listener is added. With 10 items, block runs when
                // position 9 is the last visible one.
                if (lastPosition == adapter.itemCount - 1 && condition) {
                    block()
                }
            }
        }
    })
}
