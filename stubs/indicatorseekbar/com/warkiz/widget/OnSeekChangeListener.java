// Stand-in for the IndicatorSeekBar library, written for this project.
package com.warkiz.widget;

/** onSeeking reports only changes the user makes by dragging. */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
