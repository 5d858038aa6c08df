/*
 * Scales and fades ViewPager pages by their distance from the centre. Pages beyond one page width
 * either side stay at 85% size and MIN_ALPHA, and pages in between interpolate linearly to full
 * size and opacity at position 0.
 */
package com.zenbeto.ngdes.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.85f;

    /**
     * Opacity of pages one full width or more from the centre; the default of 1 means no fading.
     */
    private float MIN_ALPHA = 1.0F;

    public ZoomPageTransformer() {
    }

    public ZoomPageTransformer(float alpha) {
        this.MIN_ALPHA = alpha;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);
        } else if (position < 1) {
            //Calculated according to the distance between the page and the center to be zoomed
            float scaleFactor = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
            if (position > 0) {
                // Shifts the page toward the centre by scaleFactor pixels, between 0.85 and 1.
                page.setTranslationX(-scaleFactor);
            } else if (position < 0) {
                page.setTranslationX(scaleFactor);
            }

            page.setScaleY(scaleFactor);
            page.setScaleX(scaleFactor);

            //Calculate alpha
            page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));

        } else {
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MIN_ALPHA);
        }
    }
}
