// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** Range, labels, grid and limit lines of one axis. */
public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private int gridColor = Color.GRAY;
    private int axisLineColor = Color.GRAY;
    private boolean drawGridLines = true;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private Float axisMinimum;
    private Float axisMaximum;

    public void setValueFormatter(IAxisValueFormatter f) {
        this.valueFormatter = f;
    }

    public String getFormattedLabel(float value) {
        // With no formatter set, this stub gives String.valueOf(value), so 5 becomes "5.0". The
        // library falls back to its default formatter, and its label method takes an index into
        // computed entries rather than a value.
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }

    public void addLimitLine(LimitLine l) {
        limitLines.add(l);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, Math.min(25, count));
        this.forceLabels = force;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    /** The axis minimum set by the caller, or the given data minimum. */
    public float minimumOr(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    public float maximumOr(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    /** Values to label between min and max: labelCount evenly spaced when forced, else round steps. */
    public float[] computeLabels(float min, float max) {
        float range = max - min;
        if (forceLabels || range <= 0) {
            float[] r = new float[range <= 0 ? 1 : labelCount];
            for (int i = 0; i < r.length; i++) r[i] = min + range * i / Math.max(1, labelCount - 1);
            return r;
        }
        double step = range / labelCount;
        double mag = Math.pow(10, Math.floor(Math.log10(step)));
        double rs = step / mag;
        step = (rs > 5 ? 10 : rs > 2 ? 5 : rs > 1 ? 2 : 1) * mag;
        if (granularity > 0 && step < granularity) step = granularity;
        double first = Math.ceil(min / step) * step;
        List<Float> out = new ArrayList<>();
        for (double v = first; v <= max + step * 1e-6; v += step) out.add((float) v);
        float[] r = new float[out.size()];
        for (int i = 0; i < r.length; i++) r[i] = out.get(i);
        return r;
    }
}
