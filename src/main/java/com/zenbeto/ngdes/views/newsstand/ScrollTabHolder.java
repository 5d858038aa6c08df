/*
 * Contract for applying a scroll offset and receiving list scroll events tagged with a page
 * position.
 */
package com.zenbeto.ngdes.views.newsstand;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);


}
