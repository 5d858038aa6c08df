/*
 * Pages a fixed list of prebuilt views and their titles through a ViewPager. instantiateItem adds
 * the view and returns the same object, so the identity check in isViewFromObject matches it.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import java.util.ArrayList

class MarketPagerAdapter(val views: ArrayList<Any>, val titles: Array<String>):PagerAdapter(){
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun getCount(): Int = views.size


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Each element must be a View, or the cast throws. titles needs an entry for every
        // position below views.size.
        container.addView(views!!.get(position) as View)
        return views!!.get(position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(views!!.get(position) as View)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
