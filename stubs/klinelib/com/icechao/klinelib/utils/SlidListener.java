// Stand-in for the klinelib K-line chart library, written for this project.
package com.icechao.klinelib.utils;

/** Told when the chart is dragged to its oldest (left) or newest (right) end. */
public interface SlidListener {
    void onSlidLeft();

    void onSlidRight();
}
