// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/** A series of entries, drawn by the chart as one line. */
public class LineDataSet {
    /**
     * This stub has no STEPPED mode, which the library has.
     */
    public enum Mode { LINEAR, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    /**
     * The library starts line width at 2.5 and circle radius at 8. This stub starts them at 1 and
     * 4.
     */
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean highlightEnabled = true;
    private boolean drawCircles = true;
    private boolean drawValues = true;
    private int circleColor = color;
    private boolean drawCircleHole = true;
    private int circleColorHole = Color.WHITE;
    private float valueTextSize = 9f;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private Mode mode = Mode.LINEAR;
    private IValueFormatter valueFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public void setCircleColorHole(int circleColorHole) {
        this.circleColorHole = circleColorHole;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** Draws the line, its fill, circles and values into the chart's content area. */
    public void draw(Canvas c, LineChart chart, int index, Paint p) {
        if (entries.isEmpty()) return;
        RectF content = chart.getContentRect();
        int n = entries.size();
        PointF[] pts = new PointF[n];
        for (int i = 0; i < n; i++) {
            Entry e = entries.get(i);
            pts[i] = new PointF(chart.toPixelX(e.getX()), chart.toPixelY(e.getY()));
        }
        Path line = new Path();
        line.moveTo(pts[0].x, pts[0].y);
        for (int i = 1; i < n; i++) {
            PointF a = pts[i - 1], b = pts[i];
            if (mode == Mode.HORIZONTAL_BEZIER) {
                float mx = (a.x + b.x) / 2;
                line.cubicTo(mx, a.y, mx, b.y, b.x, b.y);
            } else if (mode == Mode.CUBIC_BEZIER) {
                PointF pa = pts[Math.max(0, i - 2)], nb = pts[Math.min(n - 1, i + 1)];
                line.cubicTo(a.x + (b.x - pa.x) * 0.2f, a.y + (b.y - pa.y) * 0.2f,
                        b.x - (nb.x - a.x) * 0.2f, b.y - (nb.y - a.y) * 0.2f, b.x, b.y);
            } else {
                line.lineTo(b.x, b.y);
            }
        }
        if (drawFilled) {
            Path fill = new Path(line);
            // The fill always runs down to the content area's bottom edge. The library's default
            // fill stops at zero when the data crosses it.
            fill.lineTo(pts[n - 1].x, content.bottom);
            fill.lineTo(pts[0].x, content.bottom);
            fill.close();
            c.save();
            c.clipPath(fill);
            if (fillDrawable != null) {
                fillDrawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                fillDrawable.draw(c);
            } else {
                // With no drawable, the fill is the line colour at alpha 0x55. The library takes a
                // separate fill colour.
                c.drawColor((color & 0x00ffffff) | 0x55000000);
            }
            c.restore();
        }
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(chart.dp(lineWidth));
        p.setColor(color);
        c.drawPath(line, p);
        p.setStyle(Paint.Style.FILL);
        float r = chart.dp(circleRadius);
        for (PointF pt : pts) {
            if (drawCircles) {
                p.setColor(circleColor);
                c.drawCircle(pt.x, pt.y, r, p);
                if (drawCircleHole) {
                    p.setColor(circleColorHole);
                    // The hole is fixed at half the radius. The library sizes it separately.
                    c.drawCircle(pt.x, pt.y, r / 2, p);
                }
            }
        }
        if (drawValues) {
            p.setColor(color);
            p.setTextSize(chart.dp(valueTextSize));
            p.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                float v = entries.get(i).getY();
                // With no formatter set, this stub uses String.valueOf, unlike the library's
                // default value formatter.
                String s = valueFormatter != null
                        ? valueFormatter.getFormattedValue(v, entries.get(i), index, chart.getViewPortHandler())
                        : String.valueOf(v);
                c.drawText(s, pts[i].x, pts[i].y - r - chart.dp(2), p);
            }
        }
    }
}
