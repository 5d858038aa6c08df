// Stand-in for the IndicatorSeekBar library, written for this project.
package com.warkiz.widget;

public class SeekParams {
    public final int progress;

    public SeekParams(int progress) {
        this.progress = progress;
    }
}
