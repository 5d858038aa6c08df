/*
 * A fixed list of fragments backs a ViewPager, and each fragment's tab title comes from a parallel
 * array at the same index.
 */
package com.zenbeto.ngdes.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class AssetAccountChildPagerAdapter(
    fragmentManager: FragmentManager,
    private val fragments: ArrayList<Fragment>,
    private val titles: Array<String>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Titles are indexed by the same position as fragments, so the array needs at least as many
     * entries as the list or this throws.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    // Pages are kept alive, so nothing is removed here
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
    }
}
