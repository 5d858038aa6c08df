/*
 * When the first ViewPager page is selected, fetches entrust data and appends the returned ask and
 * bid lists to the activity's entrustInfo. Other pages and scroll events do nothing.
 */
package com.zenbeto.ngdes.ui.activity

import androidx.viewpager.widget.ViewPager

class TabPageChangeListener(val activity: MarketDetailActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        if (position == 0)
            activity.kLineViewModel.getEntrust{askList,bidList->
                activity.entrustInfo.add(askList,bidList)
            }
    }
}
