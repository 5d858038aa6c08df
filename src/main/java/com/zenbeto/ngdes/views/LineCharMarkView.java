/*
 * Marker popup for an MPAndroidChart line chart that shows the highlighted entry's y value as a
 * percentage. It uses the layout_quotation_marker layout with the date view hidden. The chart
 * calls refreshContent to update the text and getOffset to place the popup centred above the
 * touched point.
 */
package com.zenbeto.ngdes.views;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenbeto.ngdes.R;

import java.text.DecimalFormat;

public class LineCharMarkView extends MarkerView {

    DecimalFormat df = new DecimalFormat("0.00");
    private TextView tvValue;
    private TextView tvDate;
    private IAxisValueFormatter xAxisValueFormatter;

    public LineCharMarkView(Context context) {
        super(context, R.layout.layout_quotation_marker);

        tvValue = findViewById(R.id.qtt_pro_value);
        tvDate = findViewById(R.id.qtt_pro_date);
        tvDate.setVisibility(GONE);
        setOffset(-20, 10);
    }

    // 刷新回调，显示内容
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float value = e.getY();

        // The pattern "#.00%" multiplies by 100 and keeps two decimals with an optional integer
        // part: y 0.0345 shows "3.45%", and 0.005 shows ".50%".
        DecimalFormat df= new DecimalFormat("#.00%");
        tvValue.setText(df.format(value));
        // The super call comes after setText, so the marker is measured and laid out with the new
        // text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        MPPointF mOffset = new MPPointF();
        // The offset is rebuilt from the current size on each call; for a 200 by 80 marker it is
        // (-100, -80), putting the marker's bottom centre on the point. -getWidth() / 2 is integer
        // division.
        mOffset.x = -getWidth() / 2;
        mOffset.y = -getHeight();

        return mOffset;
    }
}
