package com.zenbeto.ngdes.views.viewPager

/**
 * 分页选择监听: told the position of the page now selected.
 */
interface OnPageSelectListener {
    fun select(position: Int)
}
