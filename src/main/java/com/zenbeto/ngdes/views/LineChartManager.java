/*
 * Configures an MPAndroidChart LineChart to plot a list of RateStatementBean rates. showLineChart
 * is the entry point: it copies and reverses the list into dataSource and builds one Entry per
 * item with x equal to its index, tracking the lowest and highest rate. initChart then styles the
 * axes and derives the left axis range from those bounds, and initLineDataSet styles the single
 * data set. Last come the data, the marker and a fixed horizontal zoom. The x-axis formatter reads
 * dataSource to turn an index back into a date label, so the list must be filled before the chart
 * draws.
 */
package com.zenbeto.ngdes.views;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zenbeto.ngdes.R;
import com.zenbeto.ngdes.bean.RateStatementBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * lineChart 管理器
 */
public class LineChartManager {


    private LineChart lineChart;
    private YAxis leftYAxis;
    private YAxis rightYAxis;
    private XAxis xAxis;
    private Legend legend;
    private LimitLine limitLine;
    /**
     * showLineChart overwrites these with the first rate and widens them over all rates before
     * initChart reads them. With an empty list they keep the values from a previous call, or these
     * initial ones.
     */
    private float mMinimum=1.f;
    private float mMaximum=0.f;
    /**
     * The chart's own copy, in display order; the x-axis label formatter indexes into it.
     */
    private List<RateStatementBean> dataSource ;

    private final Context mContext;

    public LineChartManager(Context context, LineChart lineChart) {
        this.mContext = context;
        this.lineChart = lineChart;
        // Created here so the x-axis formatter never finds a null list.
        dataSource = new ArrayList<>();

        leftYAxis = lineChart.getAxisLeft();
        rightYAxis = lineChart.getAxisRight();
        xAxis = lineChart.getXAxis();
    }


    /**
     * 初始化 linechart
     *
     * @param lineChart
     */
    private void initChart(LineChart lineChart, int textColor, int lineColor) {

        lineChart.setDrawGridBackground(true);
        // Color.alpha(0) evaluates to 0, which as a colour is fully transparent, so neither the
        // grid area nor the chart background paints anything.
        lineChart.setGridBackgroundColor(Color.alpha(0));
        lineChart.setBackgroundColor(Color.alpha(0));

        lineChart.setDrawBorders(false); //不显示边框

        //设置可拖动
        lineChart.setDragEnabled(true);
        //不能双击放大
        lineChart.setDoubleTapToZoomEnabled(false);
        // Vertical zoom is blocked here, and showLineChart later turns scaling off entirely after
        // this method runs.
        lineChart.setScaleYEnabled(false);
        //设置点击的点
        lineChart.setTouchEnabled(true);
        //设置可缩放
        lineChart.setPinchZoom(true);

        //不显示描述
        Description desc = lineChart.getDescription();
        desc.setEnabled(false);
        //如果没有数据的时候，会显示这个，类似 listview的 empty View
        lineChart.setNoDataText("has no data");

        /**
         * x 轴的处理
         */
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //x 轴显示在下方
        xAxis.setTextColor(textColor);

        //设置x轴坐标之间的最小间隔
        xAxis.setGranularity(1.0f);
        // Each x value is an index starting at 0, and a granularity of 1 keeps labels on whole
        // indices.
        xAxis.setAxisMinimum(0.f);

        xAxis.setDrawGridLines(false); //不与y轴平行的线
        //设置x轴坐标 旋转角度
        xAxis.setLabelRotationAngle(0.0f);
        // Keeps the first and last x labels from being cut off at the chart edges.
        xAxis.setAvoidFirstLastClipping(true);

        //设置 x 轴坐标字符串的格式
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String result = "--";

                try {
                    // The float is truncated to an index and negatives are clamped to 0. An index
                    // past the list end throws, the catch returns "--", and a null date also gives
                    // "--". Longer dates keep only their last five characters, such as the month
                    // and day of a year-month-day string.
                    int position = (int) value;
                    position = (position < 0) ? 0 : position;
                    String date = dataSource.get(position).getDate();
                    if(date != null && date.length() > 5) {
                        date = date.substring(date.length() - 5);
                    }
                    result = date!=null?date:"--";
                } catch (Exception e){

                }
                return result;
            }
        });

        // The right axis is hidden; the styling that follows only shows if it is re-enabled.
        rightYAxis.setEnabled(false); //右侧y轴不显示
        rightYAxis.setZeroLineColor(Color.alpha(0));
        rightYAxis.setAxisLineColor(Color.alpha(0));
        rightYAxis.setDrawGridLines(false); //不画x轴方向的网格
        rightYAxis.setTextColor(Color.alpha(0));
        rightYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightYAxis.setXOffset(-5.f);


        /**
         * y轴的处理
         */
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setZeroLineColor(Color.alpha(0));
        leftYAxis.setAxisLineColor(lineColor);
        leftYAxis.setGridColor(lineColor);
        leftYAxis.setTextColor(textColor);
        // Six forced, evenly spaced labels mean five equal intervals, which is why the range below
        // is split by 5.
        leftYAxis.setLabelCount(6,true);

        try{
            // The float's exact binary value is truncated to four decimals. Its last digit is then
            // snapped down to 0 or 5, since (t + 5) / 10 * 5 gives 0 for digits 0 to 4 and 5 for 5
            // to 9. If truncation gives 0.0347, the digit 7 becomes 5 and the axis minimum is
            // 0.0345.
            BigDecimal d = new BigDecimal(mMinimum).setScale(4,BigDecimal.ROUND_DOWN);
            String minValue = d.toString();
            Integer t = Integer.valueOf(minValue.substring(minValue.length() - 1));
            t = (t + 5) / 10 * 5;
            Float newMinValue = Float.valueOf(minValue.substring(0, minValue.length() - 1) + t);
            leftYAxis.setAxisMinimum(newMinValue);

            BigDecimal g = new BigDecimal(mMaximum).setScale(4,BigDecimal.ROUND_UP);
            {
                // The span above the minimum is split into five steps, rounded up to four decimals
                // and counted in units of 0.0001. The count is moved to the next multiple of 5
                // strictly above it (34 gives 35, 35 gives 40). With a maximum of 0.0512 and a
                // minimum of 0.0345, the step is 0.0034, v is 35, and the axis maximum is 0.0345 +
                // 5 × 0.0035 = 0.052.
                int v = (int) (((g.subtract(BigDecimal.valueOf(newMinValue)).divide(BigDecimal.valueOf(5),4, RoundingMode.UP).floatValue() * 10000.f) + 5)/5) * 5;
                BigDecimal t2 = BigDecimal.valueOf(v).divide(BigDecimal.valueOf(10000),4, RoundingMode.UP);
                leftYAxis.setAxisMaximum(t2.floatValue() * 5 + newMinValue);
            }
        }catch (Exception e){
            // Any exception while deriving the range falls back to a fixed 0.02 to 0.12 axis.
            leftYAxis.setAxisMinimum(0.02f);
            leftYAxis.setAxisMaximum(0.12f);
        }
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Left axis labels use the same percent pattern as the marker, so 0.05 shows as
                // "5.00%".
                DecimalFormat df= new DecimalFormat("#.00%");
                return df.format(value);
            }
        });

        /**
         * 设置图例
         */
        legend = lineChart.getLegend();
        //设置显示格式
        legend.setEnabled(false);
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(12f);

        //显示在比例图上
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        //设置显示位置
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);

        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }


    /**
     * 定义数据集
     * @param dataSet
     */
    private LineDataSet initLineDataSet(LineDataSet dataSet, int lineColor, LineDataSet.Mode mode) {
        dataSet.setColor(lineColor);

        //设置折线宽度
        dataSet.setLineWidth(2.f);
        dataSet.setCircleRadius(3f);

        //设置点击交点后显示y 的坐标
        dataSet.setHighlightEnabled(true);
        //设置显示数据点
        dataSet.setDrawCircles(true);
        dataSet.setDrawValues(false);

        dataSet.setCircleColor(Color.WHITE); //设置shape的颜色
        dataSet.setDrawCircleHole(true);
        dataSet.setCircleColorHole(lineColor);

        dataSet.setValueTextSize(10f);
        //设置折线图填充
        dataSet.setDrawFilled(true);
        // Context.getDrawable(int) needs API 21 or later; the gradient fills the area under the
        // line.
        dataSet.setFillDrawable(mContext.getDrawable(R.drawable.background_gradient_blue_deep_bottom));

        //线模式为圆滑曲线（默认折线）
        if(mode == null){
            // A null mode falls back to HORIZONTAL_BEZIER; showLineChart always passes
            // CUBIC_BEZIER.
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }else{
            dataSet.setMode(mode);
        }

        //以百分比显示每个值
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                DecimalFormat df = new DecimalFormat("#.00%");
                return df.format(value);
            }
        });

        // Returns the same object it was given, now styled.
        return dataSet;
    }

    public void setDescription(String string) {
        Description description = new Description();
        description.setText(string);

        // A new Description replaces the chart's current one, and invalidate redraws with it.
        lineChart.setDescription(description);
        lineChart.invalidate();
    }


    /**
     * 展示 线性图
     *
     * @param dataSourceList 数据源
     */
    public void showLineChart(List<RateStatementBean> dataSourceList, String name,
                              int color, int textColor, int lineColor) {
        // The items are copied rather than the caller's list being kept, so reversing does not
        // reorder the caller's list. The input's last item becomes x = 0.
        this.dataSource.clear();
        this.dataSource.addAll(dataSourceList);
        Collections.reverse(this.dataSource);
        List<Entry> chartEntryList = new ArrayList<>();
        if(this.dataSource != null && !this.dataSource.isEmpty()){
            // Rates go through Float.valueOf, so a rate that does not parse throws out of this
            // method before the chart is touched.
            mMinimum = Float.valueOf(this.dataSource.get(0).getRate());
            mMaximum = mMinimum;
        }
        for (int index = 0; index < this.dataSource.size(); ++index) {
            float rate = Float.valueOf(this.dataSource.get(index).getRate());

            Entry entry = new Entry(index, rate);

            if(mMinimum > rate){
                mMinimum = rate;
            }
            if(mMaximum < rate){
                mMaximum = rate;
            }
            chartEntryList.add(entry);
        }

        // This must follow the loop, because initChart derives the left axis range from mMinimum
        // and mMaximum.
        initChart(lineChart, textColor, lineColor);

        LineDataSet dataSet = new LineDataSet(chartEntryList, name);
        // The returned set is the same object as dataSet.
        LineDataSet dataSet1 = initLineDataSet(dataSet, color, LineDataSet.Mode.CUBIC_BEZIER);

        //得到 LineData 对象
        LineData lineData = new LineData(dataSet1);
        lineChart.setData(lineData);

        //marker 设置覆盖折线
        LineCharMarkView mv = new LineCharMarkView(mContext);
        lineChart.setMarker(mv);

        //不支持缩放展示
        lineChart.setScaleEnabled(false);

        //设置额外偏移
        lineChart.setExtraOffsets(0, 0, 20, 0);

        // This branch only runs for more than five entries. The zoom is fixed so about five points
        // fit the width, e.g. 20 entries give a scale of 4 for both minimum and maximum. The value
        // passed to moveViewToX is minus the content width times 3.
        if(!chartEntryList.isEmpty() && chartEntryList.size()/5.f > 1) {
            int dataSize = chartEntryList.size();
            //获得缩放
            lineChart.getViewPortHandler().setMinMaxScaleX(dataSize / 5.f, dataSize / 5.f);
            float scaleX = dataSize / 5.f;

            float moveX =  lineChart.getContentRect().width() * (scaleX - 1);
            lineChart.moveViewToX(-(moveX));
        } else {
            // Five or fewer entries are shown unzoomed with five x labels.
            lineChart.getXAxis().setLabelCount(5);
        }


    }
}
