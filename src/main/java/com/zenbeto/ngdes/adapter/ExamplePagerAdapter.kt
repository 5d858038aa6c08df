/*
 * Serves a fixed list of fragments as pager pages. The page count equals the number of fragments,
 * and each title is read from the array at the same index, so titles needs at least as many
 * entries as fragments.
 */
package com.zenbeto.ngdes.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ExamplePagerAdapter(
    fragmentManager: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: Array<String>
) :
    FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Throws ArrayIndexOutOfBoundsException if titles is shorter than fragments.
        return titles[position]
    }

    /**
     * Intentionally empty: pages are never destroyed.
     */
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
    }
}
