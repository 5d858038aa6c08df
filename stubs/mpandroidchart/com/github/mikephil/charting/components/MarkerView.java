// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** A view built from a layout, drawn by the chart over the selected value. */
public class MarkerView extends RelativeLayout {
    private final MPPointF offset = new MPPointF();

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOffset(float x, float y) {
        offset.x = x;
        offset.y = y;
    }

    public MPPointF getOffset() {
        return offset;
    }

    /** Called with the selected entry before drawing; subclasses fill their views, then call super. */
    public void refreshContent(Entry e, Highlight highlight) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker with its offset applied to the point (px, py). */
    public void draw(Canvas canvas, float px, float py) {
        MPPointF o = getOffset();
        int save = canvas.save();
        canvas.translate(px + o.x, py + o.y);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
