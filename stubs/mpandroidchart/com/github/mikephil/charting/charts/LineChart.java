// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws line data sets with their axes, grid, limit lines and a marker for the tapped value. */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    /**
     * The legend only keeps its settings here; it is never drawn and takes no room, whereas the
     * library draws an enabled legend.
     */
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPort = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Highlight highlight;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawBorders;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private final float[] extraOffsets = new float[4];
    private float xMin, xMax, yMin, yMax, viewLeft;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!dragEnabled || viewPort.getScaleX() <= 1f) return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                viewLeft += dx / Math.max(1f, viewPort.getContentRect().width()) * visibleRange();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightAt(e.getX());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapToZoom && scaleXEnabled) zoom(1.4f);
                return doubleTapToZoom;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (scaleXEnabled) zoom(d.getScaleFactor());
                return true;
            }
        });
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPort;
    }

    public RectF getContentRect() {
        return viewPort.getContentRect();
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    /** Only the x axis zooms in this stand-in; the y and pinch flags are kept. */
    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    /** Extra space around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /** Scrolls so that the given x value is at the left edge of the content. */
    public void moveViewToX(float xValue) {
        viewLeft = xValue;
        invalidate();
    }

    public float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    public float toPixelX(float x) {
        RectF r = viewPort.getContentRect();
        return r.left + (x - viewLeft) / visibleRange() * r.width();
    }

    public float toPixelY(float y) {
        RectF r = viewPort.getContentRect();
        return r.bottom - (y - yMin) / (yMax - yMin) * r.height();
    }

    private float visibleRange() {
        return (xMax - xMin) / viewPort.getScaleX();
    }

    private void zoom(float factor) {
        viewPort.zoomX(factor);
        invalidate();
    }

    private void highlightAt(float px) {
        if (data == null) return;
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            LineDataSet set = data.getDataSets().get(i);
            if (!set.isHighlightEnabled()) continue;
            for (Entry e : set.getEntries()) {
                float d = Math.abs(toPixelX(e.getX()) - px);
                if (d < bestDist) {
                    bestDist = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        if (best != null && highlight != null && highlight.getX() == best.getX()
                && highlight.getDataSetIndex() == best.getDataSetIndex()) best = null;
        highlight = best;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        scaleGestures.onTouchEvent(event);
        return gestures.onTouchEvent(event);
    }

    private void computeRanges() {
        float dxMin = Float.MAX_VALUE, dxMax = -Float.MAX_VALUE, dyMin = Float.MAX_VALUE, dyMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                dxMin = Math.min(dxMin, e.getX());
                dxMax = Math.max(dxMax, e.getX());
                dyMin = Math.min(dyMin, e.getY());
                dyMax = Math.max(dyMax, e.getY());
            }
        }
        float space = dyMax > dyMin ? (dyMax - dyMin) * 0.1f : 1f;
        xMin = xAxis.minimumOr(dxMin);
        xMax = xAxis.maximumOr(dxMax);
        if (xMax <= xMin) xMax = xMin + 1f;
        // Only the left axis's fixed minimum and maximum are used, and the right axis labels this
        // same range, whereas in the library each y axis has its own range for the data sets that
        // depend on it.
        yMin = axisLeft.minimumOr(dyMin - space);
        yMax = axisLeft.maximumOr(dyMax + space);
        if (yMax <= yMin) yMax = yMin + 1f;
        viewLeft = Math.max(xMin, Math.min(xMax - visibleRange(), viewLeft));
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) return 0;
        paint.setTextSize(dp(axis.getTextSize()));
        float w = 0;
        for (float v : axis.computeLabels(yMin, yMax)) w = Math.max(w, paint.measureText(axis.getFormattedLabel(v)));
        return w + dp(axis.getXOffset()) * 2;
    }

    private void computeContentRect() {
        paint.setTextSize(dp(xAxis.getTextSize()));
        float xh = xAxis.isEnabled() ? paint.getFontSpacing() + dp(5) : 0;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float base = dp(10);
        viewPort.getContentRect().set(
                base + labelWidth(axisLeft) + dp(extraOffsets[0]),
                base + (bottom ? 0 : xh) + dp(extraOffsets[1]),
                getWidth() - base - labelWidth(axisRight) - dp(extraOffsets[2]),
                getHeight() - base - (bottom ? xh : 0) - dp(extraOffsets[3]));
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dp(1));
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(12));
            c.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRanges();
        computeContentRect();
        RectF r = viewPort.getContentRect();
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            c.drawRect(r, paint);
        }
        float[] yLabels = axisLeft.computeLabels(yMin, yMax);
        float[] xLabels = xAxis.computeLabels(viewLeft, viewLeft + visibleRange());
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            for (float v : yLabels) c.drawLine(r.left, toPixelY(v), r.right, toPixelY(v), paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (float v : xLabels) c.drawLine(toPixelX(v), r.top, toPixelX(v), r.bottom, paint);
        }
        drawAxisLines(c, r);
        // Limit lines are drawn before the data, so they sit beneath it, whereas the library draws
        // them over the data unless it is set to draw them behind.
        drawLimitLines(c, r);
        int save = c.save();
        c.clipRect(r.left, r.top - dp(6), r.right, r.bottom + dp(6));
        for (int i = 0; i < data.getDataSets().size(); i++) data.getDataSets().get(i).draw(c, this, i, paint);
        c.restoreToCount(save);
        paint.setStyle(Paint.Style.FILL);
        drawYLabels(c, axisLeft, yLabels, true);
        drawYLabels(c, axisRight, axisRight.computeLabels(yMin, yMax), false);
        drawXLabels(c, r, xLabels);
        if (description.isEnabled() && description.getText() != null) {
            paint.setColor(description.getTextColor());
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(description.getText(), r.right - dp(description.getXOffset()), r.bottom - dp(5), paint);
        }
        if (marker != null && highlight != null) {
            LineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
            for (Entry e : set.getEntries()) {
                if (e.getX() != highlight.getX()) continue;
                marker.refreshContent(e, highlight);
                marker.draw(c, toPixelX(e.getX()), toPixelY(e.getY()));
                break;
            }
        }
    }

    private void drawAxisLines(Canvas c, RectF r) {
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? r.bottom : r.top;
            c.drawLine(r.left, y, r.right, y, paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            c.drawLine(r.left, r.top, r.left, r.bottom, paint);
        }
        if (axisRight.isEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            c.drawLine(r.right, r.top, r.right, r.bottom, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            c.drawRect(r, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    private void drawLimitLines(Canvas c, RectF r) {
        paint.setTextSize(dp(10));
        paint.setTextAlign(Paint.Align.RIGHT);
        for (LimitLine l : axisLeft.getLimitLines()) {
            float y = toPixelY(l.getLimit());
            paint.setColor(l.getLineColor());
            c.drawLine(r.left, y, r.right, y, paint);
            if (l.getLabel() != null) c.drawText(l.getLabel(), r.right, y - dp(2), paint);
        }
        for (LimitLine l : xAxis.getLimitLines()) {
            float x = toPixelX(l.getLimit());
            paint.setColor(l.getLineColor());
            c.drawLine(x, r.top, x, r.bottom, paint);
            if (l.getLabel() != null) c.drawText(l.getLabel(), x - dp(2), r.top + dp(12), paint);
        }
    }

    private void drawYLabels(Canvas c, YAxis axis, float[] values, boolean left) {
        if (!axis.isEnabled()) return;
        RectF r = viewPort.getContentRect();
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float off = dp(axis.getXOffset());
        paint.setColor(axis.getTextColor());
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? (outside ? r.left - off : r.left + off) : (outside ? r.right + off : r.right - off);
        for (float v : values) c.drawText(axis.getFormattedLabel(v), x, toPixelY(v) + paint.getTextSize() / 3, paint);
    }

    private void drawXLabels(Canvas c, RectF r, float[] values) {
        if (!xAxis.isEnabled()) return;
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = bottom ? r.bottom + dp(5) + paint.getTextSize() : r.top - dp(5);
        for (float v : values) {
            String s = xAxis.getFormattedLabel(v);
            float x = toPixelX(v);
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                float half = paint.measureText(s) / 2;
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            int save = c.save();
            c.rotate(xAxis.getLabelRotationAngle(), x, y);
            c.drawText(s, x, y, paint);
            c.restoreToCount(save);
        }
    }
}
