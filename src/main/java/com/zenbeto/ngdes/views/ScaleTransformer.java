/*
 * ViewPager page transformer that changes only each page's vertical scale, based on its position
 * relative to the current page, and logs every position through Timber. Positions below 0 or above
 * 0.66 get 0.8. Between those bounds the scale rises to about 1.0 near 0.333 and falls back again.
 */
package com.zenbeto.ngdes.views;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import timber.log.Timber;

/**
 * viewPager 切换特效
 */
public class ScaleTransformer implements ViewPager.PageTransformer {


    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_SCALE = 1.0f;

    // 左侧 半边点的位置
    // 中间点的位置
    // 右侧 半边点的位置
    private final float middleNum;
    private final float leftNum;
    private final float rightNum;

    public ScaleTransformer() {
        leftNum = -0.661F;
        middleNum =0.437F;
        rightNum = 1.536F;
    }

    @Override
    public void transformPage(View page, float position) {

        Timber.d("transformPage   position = " + position);

        if (position < 0) {
            page.setScaleY( MIN_SCALE);
        } else if (position <= 0.33f) {
            // At position 0.1665 the scale is 0.5 × 0.2 + 0.8 = 0.9, and it reaches about 0.998 at
            // 0.33.
            page.setScaleY( position / 0.333f * (MAX_SCALE - MIN_SCALE)+ MIN_SCALE);

        } else if (position <= 0.66f) {
            // At position 0.5 the scale is about 1 − 0.1 = 0.9, and at 0.66 it is about 0.804,
            // just above the flat 0.8 that follows.
            page.setScaleY(MAX_SCALE - (position - 0.333f) / 0.333f * (MAX_SCALE - MIN_SCALE));
        } else {
            page.setScaleY(MIN_SCALE);
        }
    }
}
