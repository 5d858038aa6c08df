// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Holds the content area and the horizontal zoom of a chart. */
public class ViewPortHandler {
    final RectF contentRect = new RectF();
    float minScaleX = 1f;
    float maxScaleX = Float.MAX_VALUE;
    float scaleX = 1f;

    public void setMinMaxScaleX(float min, float max) {
        minScaleX = Math.max(1f, min);
        maxScaleX = Math.max(minScaleX, max);
        scaleX = Math.max(minScaleX, Math.min(maxScaleX, scaleX));
    }

    public void zoomX(float factor) {
        scaleX = Math.max(minScaleX, Math.min(maxScaleX, scaleX * factor));
    }

    public float getScaleX() {
        return scaleX;
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
