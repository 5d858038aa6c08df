/*
 * Abstract fragment implementing ScrollTabHolder that stores a settable holder reference for
 * subclasses to use.
 */
package com.zenbeto.ngdes.views.newsstand;

import androidx.fragment.app.Fragment;

public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }
}
