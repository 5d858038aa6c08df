// Stand-in for the IndicatorSeekBar library, written for this project.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/** An Android SeekBar from 0 to max in whole steps, with float max and progress. */
public class IndicatorSeekBar extends FrameLayout {
    private final SeekBar mSeekBar;
    private OnSeekChangeListener mListener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBar = new SeekBar(context);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) mListener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public float getMax() {
        return mSeekBar.getMax();
    }

    /**
     * Rounds to a whole step here, as setProgress does, unlike IndicatorSeekBar, which can keep a
     * float max and progress.
     */
    public void setMax(float max) {
        mSeekBar.setMax(Math.round(max));
    }

    public float getProgress() {
        return mSeekBar.getProgress();
    }

    public void setProgress(float progress) {
        mSeekBar.setProgress(Math.round(progress));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }
}
