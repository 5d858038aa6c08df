// Stand-in for the klinelib K-line chart library, written for this project.
package com.icechao.klinelib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.icechao.klinelib.adapter.KLineChartAdapter;
import com.icechao.klinelib.formatter.DateFormatter;
import com.icechao.klinelib.formatter.IValueFormatter;
import com.icechao.klinelib.model.KLineEntity;
import com.icechao.klinelib.utils.SlidListener;
import com.icechao.klinelib.utils.Status;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * K-line chart: candles (or a close-price line) with an MA/BOLL overlay, volume bars, an optional
 * MACD/KDJ/RSI/WR chart and date labels. Drag scrolls, pinch zooms, long press selects a bar.
 */
public class KChartView extends FrameLayout {
    public interface OnSelectedChangedListener {
        void onSelectedChanged(KChartView view, Object point, int index);
    }

    private static final int[] LINE_COLORS = {0xFFF6DC93, 0xFF61D1C0, 0xFFCB92FE};
    private static final int GRID_COLOR = 0x33999999;
    private static final int TIME_LINE_COLOR = 0xFF4C86CD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private KLineChartAdapter<? extends KLineEntity> adapter;
    private float itemWidth, candleWidth, logoMarginX, logoMarginY, overScrollRange;
    private int gridColumns = 4, gridRows = 4;
    private Bitmap logo;
    private Status.MainStatus mainStatus = Status.MainStatus.NONE;
    private Status.IndexStatus indexStatus = Status.IndexStatus.NONE;
    private Status.KlineStatus klineStatus = Status.KlineStatus.K_LINE;
    private Status.HollowModel macdHollow = Status.HollowModel.NONE_HOLLOW;
    private Status.HollowModel candleHollow = Status.HollowModel.NONE_HOLLOW;
    private Status.MaxMinCalcModel maxMinModel = Status.MaxMinCalcModel.CALC_NORMAL_WITH_LAST;
    private Status.YLabelModel yLabelModel = Status.YLabelModel.LABEL_WITH_GRID;
    private int increaseColor = 0xFF03C087, decreaseColor = 0xFFFF605A;
    private int macdIncreaseColor = increaseColor, macdDecreaseColor = decreaseColor;
    private boolean animLoadData, priceLabelInLineClickable, betterX;
    private View loadingView;
    private OnSelectedChangedListener selectedListener;
    private SlidListener slidListener;
    private IValueFormatter valueFormatter, volFormatter, indexValueFormatter;
    private DateFormatter dateFormatter;
    private float scaleXMin = 0.5f, scaleXMax = 2f;
    private int fillTopColor = 0x404C86CD, fillBottomColor = 0x004C86CD;
    private int inLineBoxBorderColor = Color.GRAY, inLineBoxBackgroundColor = Color.WHITE, inLineTextColor = Color.GRAY;
    private int rightLabelBackgroundColor = Color.GRAY, rightLabelTextColor = Color.WHITE, rightLabelAlpha = 255;
    private int crossBigColor = 0x33FFFFFF, infoTextColor = Color.GRAY, infoBorderColor = Color.GRAY, infoBackgroundColor = Color.WHITE;
    private int selectedXTextColor = Color.WHITE, selectedXBackgroundColor = Color.GRAY, selectedXBorderColor = Color.GRAY;
    private int selectedPriceBoxColor = Color.GRAY, timeLineEndColor = TIME_LINE_COLOR;
    private int commonTextColor = Color.GRAY, xLabelTextColor = Color.GRAY, yLabelTextColor = Color.GRAY;

    private float scale = 1f, scrollPx;
    private int selected = -1;
    private boolean selecting, slidReported;
    private final RectF inLineBox = new RectF();
    private boolean dirty = true;
    private float[][] mainLines = new float[0][];
    private float[][] indexLines = new float[0][];

    public KChartView(Context context) {
        this(context, null);
    }

    public KChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        itemWidth = dp(8);
        candleWidth = dp(6);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (selecting) return true;
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(scrollPx - dx, dx);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                selecting = true;
                select(e.getX());
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (priceLabelInLineClickable && inLineBox.contains(e.getX(), e.getY())) {
                    scrollPx = 0;
                } else {
                    selected = -1;
                }
                invalidate();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scale = Math.max(scaleXMin, Math.min(scaleXMax, scale * d.getScaleFactor()));
                scrollTo(scrollPx, 0);
                return true;
            }
        });
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    public KChartView setAdapter(KLineChartAdapter<? extends KLineEntity> adapter) {
        this.adapter = adapter;
        adapter.setDataObserver(toLatest -> {
            dirty = true;
            if (toLatest) scrollPx = 0;
            if (selected >= count()) selected = -1;
            showLoading();
            postInvalidate();
        });
        showLoading();
        invalidate();
        return this;
    }

    public KChartView setChartItemWidth(float width) {
        itemWidth = width;
        return redraw();
    }

    public KChartView setCandleWidth(float width) {
        candleWidth = width;
        return redraw();
    }

    /** Kept; this stand-in draws new data at once. */
    public KChartView setAnimLoadData(boolean anim) {
        animLoadData = anim;
        return this;
    }

    public KChartView setGridColumns(int columns) {
        gridColumns = Math.max(1, columns);
        return redraw();
    }

    public KChartView setGridRows(int rows) {
        gridRows = Math.max(1, rows);
        return redraw();
    }

    public KChartView setLogoBitmap(Bitmap bitmap) {
        logo = bitmap;
        return redraw();
    }

    public KChartView setLogoMargin(float x, float y) {
        logoMarginX = x;
        logoMarginY = y;
        return redraw();
    }

    public KChartView changeMainDrawType(Status.MainStatus status) {
        mainStatus = status;
        dirty = true;
        return redraw();
    }

    public KChartView setIndexDraw(Status.IndexStatus status) {
        indexStatus = status;
        dirty = true;
        return redraw();
    }

    public KChartView setKlineState(Status.KlineStatus status) {
        klineStatus = status;
        return redraw();
    }

    public KChartView setMaxMinCalcModel(Status.MaxMinCalcModel model) {
        maxMinModel = model;
        return redraw();
    }

    public KChartView setYLabelState(Status.YLabelModel model) {
        yLabelModel = model;
        return redraw();
    }

    public KChartView setMacdStrokeModel(Status.HollowModel model) {
        macdHollow = model;
        return redraw();
    }

    public KChartView setMacdChartColor(int increase, int decrease) {
        macdIncreaseColor = increase;
        macdDecreaseColor = decrease;
        return redraw();
    }

    public KChartView setCandleSolid(Status.HollowModel model) {
        candleHollow = model;
        return redraw();
    }

    /** When true, tapping the price box shown while scrolled back returns to the newest bar. */
    public KChartView setPriceLabelInLineClickable(boolean clickable) {
        priceLabelInLineClickable = clickable;
        return this;
    }

    public KChartView setIncreaseColor(int color) {
        increaseColor = color;
        return redraw();
    }

    public KChartView setDecreaseColor(int color) {
        decreaseColor = color;
        return redraw();
    }

    /** How far, in px, the oldest bar can be dragged in from the left edge. */
    public KChartView setOverScrollRange(float range) {
        overScrollRange = range;
        return this;
    }

    /** A view shown in the middle of the chart while the adapter holds no bars. */
    public KChartView setLoadingView(View view) {
        if (loadingView != null) removeView(loadingView);
        loadingView = view;
        if (view != null) {
            LayoutParams lp = view.getLayoutParams() != null
                    ? new LayoutParams(view.getLayoutParams()) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            addView(view, lp);
        }
        showLoading();
        return this;
    }

    public KChartView setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        selectedListener = listener;
        return this;
    }

    /** When true, date labels sit under the bar nearest to each grid column. */
    public KChartView setBetterX(boolean better) {
        betterX = better;
        return redraw();
    }

    public KChartView setSlidListener(SlidListener listener) {
        slidListener = listener;
        return this;
    }

    public KChartView setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
        return redraw();
    }

    public KChartView setVolFormatter(IValueFormatter formatter) {
        volFormatter = formatter;
        return redraw();
    }

    public KChartView setIndexValueFormatter(IValueFormatter formatter) {
        indexValueFormatter = formatter;
        return redraw();
    }

    public KChartView setDateTimeFormatter(DateFormatter formatter) {
        dateFormatter = formatter;
        return redraw();
    }

    public KChartView setScaleXMax(float max) {
        scaleXMax = max;
        scale = Math.min(scale, max);
        return redraw();
    }

    public KChartView setScaleXMin(float min) {
        scaleXMin = min;
        scale = Math.max(scale, min);
        return redraw();
    }

    public KChartView setBackGroundFillTopColor(int color) {
        fillTopColor = color;
        return redraw();
    }

    public KChartView setBackGroundFillBottomColor(int color) {
        fillBottomColor = color;
        return redraw();
    }

    public KChartView setPriceLabelInLineBoxBorderColor(int color) {
        inLineBoxBorderColor = color;
        return redraw();
    }

    public KChartView setPriceLabelInLineBoxBackgroundColor(int color) {
        inLineBoxBackgroundColor = color;
        return redraw();
    }

    public KChartView setPriceLabelInLineTextColor(int color) {
        inLineTextColor = color;
        return redraw();
    }

    public KChartView setPriceLabelRightBackgroundColor(int color) {
        rightLabelBackgroundColor = color;
        return redraw();
    }

    public KChartView setPriceLabelRightTextColor(int color) {
        rightLabelTextColor = color;
        return redraw();
    }

    public KChartView setPriceLabelRightBackgroundAlpha(int alpha) {
        rightLabelAlpha = alpha;
        return redraw();
    }

    public KChartView setSelectedCrossBigColor(int color) {
        crossBigColor = color;
        return redraw();
    }

    public KChartView setSelectInfoBoxColors(int textColor, int borderColor, int backgroundColor) {
        infoTextColor = textColor;
        infoBorderColor = borderColor;
        infoBackgroundColor = backgroundColor;
        return redraw();
    }

    public KChartView setSelectedXLabelTextColor(int color) {
        selectedXTextColor = color;
        return redraw();
    }

    public KChartView setSelectedXLabelBackgroundColor(int color) {
        selectedXBackgroundColor = color;
        return redraw();
    }

    public KChartView setSelectedXLabelBorderColor(int color) {
        selectedXBorderColor = color;
        return redraw();
    }

    public KChartView setSelectedPriceBoxBackgroundColor(int color) {
        selectedPriceBoxColor = color;
        return redraw();
    }

    public KChartView setTimeLineEndColor(int color) {
        timeLineEndColor = color;
        return redraw();
    }

    public KChartView setCommonTextColor(int color) {
        commonTextColor = color;
        return redraw();
    }

    public KChartView setXlabelTextColor(int color) {
        xLabelTextColor = color;
        return redraw();
    }

    public KChartView setYLabelTextColor(int color) {
        yLabelTextColor = color;
        return redraw();
    }

    public void hideSelectData() {
        selecting = false;
        selected = -1;
        invalidate();
    }

    private KChartView redraw() {
        invalidate();
        return this;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void showLoading() {
        if (loadingView != null) loadingView.setVisibility(count() == 0 ? VISIBLE : GONE);
    }

    // ---- positions ----

    private float w() {
        return itemWidth * scale;
    }

    private float rightPad() {
        return getWidth() / 6f;
    }

    private float centerX(int i) {
        return getWidth() - rightPad() - w() / 2 + scrollPx - (count() - 1 - i) * w();
    }

    private float maxScroll() {
        return Math.max(0, count() * w() + overScrollRange - (getWidth() - rightPad()));
    }

    private int first() {
        float base = centerX(count() - 1);
        return Math.max(0, (int) Math.ceil(count() - 1 - (base + w()) / w()));
    }

    private int last() {
        float base = centerX(count() - 1);
        return Math.min(count() - 1, (int) Math.floor(count() - 1 - (base - getWidth() - w() / 2) / w()));
    }

    private int indexAt(float x) {
        int i = count() - 1 - Math.round((centerX(count() - 1) - x) / w());
        return Math.max(first(), Math.min(last(), i));
    }

    private void scrollTo(float px, float dx) {
        float max = maxScroll();
        scrollPx = Math.max(0, Math.min(max, px));
        if (slidListener != null && !slidReported && dx != 0) {
            if (dx < 0 && scrollPx >= max) {
                slidReported = true;
                slidListener.onSlidLeft();
            } else if (dx > 0 && scrollPx <= 0) {
                slidReported = true;
                slidListener.onSlidRight();
            }
        }
        invalidate();
    }

    private void select(float x) {
        if (count() == 0) return;
        int i = indexAt(x);
        if (i != selected) {
            selected = i;
            if (selectedListener != null) selectedListener.onSelectedChanged(this, adapter.getItem(i), i);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) slidReported = false;
        if (selecting && e.getActionMasked() == MotionEvent.ACTION_MOVE) select(e.getX());
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) selecting = false;
        scaleGestures.onTouchEvent(e);
        gestures.onTouchEvent(e);
        return true;
    }

    // ---- drawing ----

    private String fmt(IValueFormatter f, float v) {
        return f != null ? f.format(v) : String.format(Locale.US, "%.2f", v);
    }

    private String date(int i) {
        Date d = new Date(adapter.getItem(i).getTime());
        return dateFormatter != null ? dateFormatter.format(d) : new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(d);
    }

    private void computeLines() {
        List<? extends KLineEntity> d = adapter.getDatas();
        if (mainStatus == Status.MainStatus.MA) {
            mainLines = new float[][]{Indexes.ma(d, 5), Indexes.ma(d, 10), Indexes.ma(d, 30)};
        } else if (mainStatus == Status.MainStatus.BOLL) {
            mainLines = Indexes.boll(d);
        } else {
            mainLines = new float[0][];
        }
        switch (indexStatus) {
            case MACD: indexLines = Indexes.macd(d); break;
            case KDJ: indexLines = Indexes.kdj(d); break;
            case RSI: indexLines = new float[][]{Indexes.rsi(d)}; break;
            case WR: indexLines = new float[][]{Indexes.wr(d)}; break;
            default: indexLines = new float[0][];
        }
        dirty = false;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float text = dp(10);
        paint.setTextSize(text);
        float width = getWidth(), bottom = getHeight() - text - dp(8);
        boolean hasIndex = indexStatus != Status.IndexStatus.NONE;
        float mainBottom = bottom * (hasIndex ? 0.6f : 0.75f);
        float volBottom = bottom * (hasIndex ? 0.8f : 1f);
        paint.setColor(GRID_COLOR);
        paint.setStrokeWidth(dp(0.5f));
        for (int col = 1; col < gridColumns; col++) c.drawLine(width * col / gridColumns, 0, width * col / gridColumns, bottom, paint);
        c.drawLine(0, mainBottom, width, mainBottom, paint);
        c.drawLine(0, volBottom, width, volBottom, paint);
        c.drawLine(0, bottom, width, bottom, paint);
        if (logo != null) c.drawBitmap(logo, logoMarginX, mainBottom - logo.getHeight() - logoMarginY, paint);
        if (count() == 0) return;
        if (dirty) computeLines();
        scrollPx = Math.min(scrollPx, maxScroll());
        int first = first(), last = last(), shown = selected >= 0 ? selected : last;
        if (last < first) return;
        float[] mm = mainRange(first, last);
        float top = text * 1.6f;
        if (yLabelModel == Status.YLabelModel.LABEL_WITH_GRID) {
            paint.setColor(GRID_COLOR);
            for (int r = 0; r <= gridRows; r++) {
                float y = top + (mainBottom - top) * r / gridRows;
                c.drawLine(0, y, width, y, paint);
            }
        }
        c.save();
        c.clipRect(0, 0, width, bottom);
        drawMain(c, first, last, top, mainBottom, mm);
        drawVolume(c, first, last, mainBottom, volBottom, text, shown);
        if (hasIndex) drawIndex(c, first, last, volBottom, bottom, text, shown);
        c.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(yLabelTextColor);
        for (int r = 0; r <= gridRows; r++) {
            float y = top + (mainBottom - top) * r / gridRows;
            c.drawText(fmt(valueFormatter, mm[1] - (mm[1] - mm[0]) * r / gridRows), width - dp(2), r == 0 ? y + text : y - dp(2), paint);
        }
        drawLegend(c, text, shown);
        drawDates(c, bottom + text + dp(3), first, last);
        drawPriceLine(c, top, mainBottom, mm, text);
        if (selected >= 0) drawSelection(c, top, mainBottom, bottom, mm, text);
    }

    private float y(float v, float top, float bottom, float[] mm) {
        return bottom - (v - mm[0]) / (mm[1] - mm[0]) * (bottom - top);
    }

    private float[] mainRange(int first, int last) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        boolean closeOnly = maxMinModel == Status.MaxMinCalcModel.CALC_CLOSE_WITH_LAST || klineStatus == Status.KlineStatus.TIME_LINE;
        for (int i = first; i <= last; i++) {
            KLineEntity e = adapter.getItem(i);
            min = Math.min(min, closeOnly ? e.getClose() : e.getLow());
            max = Math.max(max, closeOnly ? e.getClose() : e.getHigh());
            if (klineStatus == Status.KlineStatus.K_LINE) {
                for (float[] line : mainLines) {
                    if (Float.isNaN(line[i])) continue;
                    min = Math.min(min, line[i]);
                    max = Math.max(max, line[i]);
                }
            }
        }
        float lastClose = adapter.getItem(count() - 1).getClose();
        min = Math.min(min, lastClose);
        max = Math.max(max, lastClose);
        float pad = max > min ? (max - min) * 0.05f : Math.max(1f, Math.abs(max) * 0.01f);
        return new float[]{min - pad, max + pad};
    }

    private void drawMain(Canvas c, int first, int last, float top, float bottom, float[] mm) {
        if (klineStatus == Status.KlineStatus.TIME_LINE) {
            Path line = new Path();
            for (int i = first; i <= last; i++) {
                float x = centerX(i), yy = y(adapter.getItem(i).getClose(), top, bottom, mm);
                if (i == first) line.moveTo(x, yy);
                else line.lineTo(x, yy);
            }
            Path fill = new Path(line);
            fill.lineTo(centerX(last), bottom);
            fill.lineTo(centerX(first), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(0, top, 0, bottom, fillTopColor, fillBottomColor, Shader.TileMode.CLAMP));
            c.drawPath(fill, paint);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(TIME_LINE_COLOR);
            c.drawPath(line, paint);
            if (last == count() - 1) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(timeLineEndColor);
                c.drawCircle(centerX(last), y(adapter.getItem(last).getClose(), top, bottom, mm), dp(3), paint);
            }
            paint.setStyle(Paint.Style.FILL);
            return;
        }
        float half = candleWidth * scale / 2;
        for (int i = first; i <= last; i++) {
            KLineEntity e = adapter.getItem(i);
            float x = centerX(i);
            boolean up = e.getClose() >= e.getOpen();
            paint.setColor(up ? increaseColor : decreaseColor);
            paint.setStrokeWidth(dp(1));
            c.drawLine(x, y(e.getHigh(), top, bottom, mm), x, y(e.getLow(), top, bottom, mm), paint);
            float bt = y(Math.max(e.getOpen(), e.getClose()), top, bottom, mm);
            float bb = Math.max(bt + dp(1), y(Math.min(e.getOpen(), e.getClose()), top, bottom, mm));
            paint.setStyle(candleHollow == Status.HollowModel.ALL_HOLLOW ? Paint.Style.STROKE : Paint.Style.FILL);
            c.drawRect(x - half, bt, x + half, bb, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        for (int l = 0; l < mainLines.length; l++) drawLine(c, mainLines[l], LINE_COLORS[l], first, last, top, bottom, mm);
    }

    private void drawLine(Canvas c, float[] v, int color, int first, int last, float top, float bottom, float[] mm) {
        paint.setColor(color);
        paint.setStrokeWidth(dp(1));
        for (int i = Math.max(1, first); i <= last; i++) {
            if (Float.isNaN(v[i - 1]) || Float.isNaN(v[i])) continue;
            c.drawLine(centerX(i - 1), y(v[i - 1], top, bottom, mm), centerX(i), y(v[i], top, bottom, mm), paint);
        }
    }

    private void drawVolume(Canvas c, int first, int last, float top, float bottom, float text, int shown) {
        float max = 0;
        for (int i = first; i <= last; i++) max = Math.max(max, adapter.getItem(i).getAmount());
        float[] mm = {0, max > 0 ? max : 1};
        float half = candleWidth * scale / 2, barTop = top + text * 1.4f;
        for (int i = first; i <= last; i++) {
            KLineEntity e = adapter.getItem(i);
            paint.setColor(e.getClose() >= e.getOpen() ? increaseColor : decreaseColor);
            c.drawRect(centerX(i) - half, y(e.getAmount(), barTop, bottom, mm), centerX(i) + half, bottom, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(commonTextColor);
        c.drawText("VOL:" + fmt(volFormatter, adapter.getItem(shown).getAmount()), dp(4), top + text * 1.2f, paint);
    }

    private void drawIndex(Canvas c, int first, int last, float top, float bottom, float text, int shown) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float[] line : indexLines) {
            for (int i = first; i <= last; i++) {
                if (Float.isNaN(line[i])) continue;
                min = Math.min(min, line[i]);
                max = Math.max(max, line[i]);
            }
        }
        if (min > max) return;
        float[] mm = {min, max > min ? max : min + 1};
        float lineTop = top + text * 1.4f;
        boolean macd = indexStatus == Status.IndexStatus.MACD;
        if (macd) {
            float half = candleWidth * scale / 2, zero = y(0, lineTop, bottom, mm);
            paint.setStyle(macdHollow == Status.HollowModel.ALL_HOLLOW ? Paint.Style.STROKE : Paint.Style.FILL);
            for (int i = first; i <= last; i++) {
                float v = indexLines[2][i], yy = y(v, lineTop, bottom, mm);
                paint.setColor(v >= 0 ? macdIncreaseColor : macdDecreaseColor);
                c.drawRect(centerX(i) - half, Math.min(zero, yy), centerX(i) + half, Math.max(zero, yy), paint);
            }
            paint.setStyle(Paint.Style.FILL);
        }
        for (int l = 0; l < (macd ? 2 : indexLines.length); l++) drawLine(c, indexLines[l], LINE_COLORS[l], first, last, lineTop, bottom, mm);
        String[] names = macd ? new String[]{"DIF:", "DEA:", "MACD:"} : indexStatus == Status.IndexStatus.KDJ
                ? new String[]{"K:", "D:", "J:"} : new String[]{indexStatus.name() + "(14):"};
        float x = dp(4);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int l = 0; l < names.length; l++) {
            String s = names[l] + fmt(indexValueFormatter, indexLines[l][shown]) + "  ";
            paint.setColor(LINE_COLORS[l]);
            c.drawText(s, x, top + text * 1.2f, paint);
            x += paint.measureText(s);
        }
    }

    private void drawLegend(Canvas c, float text, int shown) {
        if (klineStatus != Status.KlineStatus.K_LINE || mainLines.length == 0) return;
        String[] names = mainStatus == Status.MainStatus.MA ? new String[]{"MA5:", "MA10:", "MA30:"} : new String[]{"UP:", "MB:", "DN:"};
        float x = dp(4);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int l = 0; l < names.length; l++) {
            float v = mainLines[l][shown];
            String s = names[l] + (Float.isNaN(v) ? "--" : fmt(valueFormatter, v)) + "  ";
            paint.setColor(LINE_COLORS[l]);
            c.drawText(s, x, text * 1.2f, paint);
            x += paint.measureText(s);
        }
    }

    private void drawDates(Canvas c, float baseline, int first, int last) {
        paint.setColor(xLabelTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int col = 0; col <= gridColumns; col++) {
            float x = getWidth() * col / (float) gridColumns;
            int i = indexAt(x);
            if (i < first || i > last || Math.abs(centerX(i) - x) > w()) continue;
            if (betterX) x = centerX(i);
            String s = date(i);
            float half = paint.measureText(s) / 2;
            c.drawText(s, Math.max(half, Math.min(getWidth() - half, x)), baseline, paint);
        }
    }

    private void drawPriceLine(Canvas c, float top, float bottom, float[] mm, float text) {
        int lastIndex = count() - 1;
        float close = adapter.getItem(lastIndex).getClose(), yy = y(close, top, bottom, mm);
        String s = fmt(valueFormatter, close);
        float tw = paint.measureText(s), pad = dp(3), width = getWidth();
        paint.setStrokeWidth(dp(0.5f));
        paint.setPathEffect(new DashPathEffect(new float[]{dp(3), dp(3)}, 0));
        boolean newestShown = centerX(lastIndex) + w() / 2 <= width;
        paint.setColor(newestShown ? rightLabelBackgroundColor : inLineBoxBorderColor);
        c.drawLine(newestShown ? centerX(lastIndex) : 0, yy, width, yy, paint);
        paint.setPathEffect(null);
        if (newestShown) {
            inLineBox.setEmpty();
            paint.setColor(rightLabelBackgroundColor);
            paint.setAlpha(rightLabelAlpha);
            c.drawRect(width - tw - 2 * pad, yy - text / 2 - pad, width, yy + text / 2 + pad, paint);
            paint.setColor(rightLabelTextColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(s, width - pad, yy + text / 3, paint);
        } else {
            s = s + " \u25B8";
            tw = paint.measureText(s);
            inLineBox.set(width * 0.7f - tw / 2 - pad * 2, yy - text / 2 - pad * 2, width * 0.7f + tw / 2 + pad * 2, yy + text / 2 + pad * 2);
            paint.setColor(inLineBoxBackgroundColor);
            c.drawRoundRect(inLineBox, inLineBox.height() / 2, inLineBox.height() / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(inLineBoxBorderColor);
            c.drawRoundRect(inLineBox, inLineBox.height() / 2, inLineBox.height() / 2, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(inLineTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(s, inLineBox.centerX(), yy + text / 3, paint);
        }
    }

    private void drawSelection(Canvas c, float top, float mainBottom, float bottom, float[] mm, float text) {
        KLineEntity e = adapter.getItem(selected);
        float x = centerX(selected), yy = y(e.getClose(), top, mainBottom, mm), pad = dp(3), width = getWidth();
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(commonTextColor);
        c.drawLine(x, 0, x, bottom, paint);
        c.drawLine(0, yy, width, yy, paint);
        paint.setColor(crossBigColor);
        c.drawCircle(x, yy, dp(6), paint);
        paint.setColor(commonTextColor);
        c.drawCircle(x, yy, dp(2), paint);
        String price = fmt(valueFormatter, e.getClose());
        float tw = paint.measureText(price);
        paint.setColor(selectedPriceBoxColor);
        c.drawRect(width - tw - 2 * pad, yy - text / 2 - pad, width, yy + text / 2 + pad, paint);
        paint.setColor(yLabelTextColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(price, width - pad, yy + text / 3, paint);
        String d = date(selected);
        float dw = paint.measureText(d) / 2 + pad, dx = Math.max(dw, Math.min(width - dw, x));
        RectF box = new RectF(dx - dw, bottom, dx + dw, bottom + text + 2 * pad);
        paint.setColor(selectedXBackgroundColor);
        c.drawRect(box, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(selectedXBorderColor);
        c.drawRect(box, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedXTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText(d, dx, bottom + text + pad / 2, paint);
        float prev = selected > 0 ? adapter.getItem(selected - 1).getClose() : e.getOpen();
        String[] lines = {d, "O " + fmt(valueFormatter, e.getOpen()), "H " + fmt(valueFormatter, e.getHigh()),
                "L " + fmt(valueFormatter, e.getLow()), "C " + price,
                String.format(Locale.US, "%+.2f%%", prev == 0 ? 0 : (e.getClose() - prev) / prev * 100),
                "V " + fmt(volFormatter, e.getAmount())};
        float bw = 0;
        for (String s : lines) bw = Math.max(bw, paint.measureText(s));
        float left = x > width / 2 ? pad : width - bw - 3 * pad;
        box.set(left, top, left + bw + 2 * pad, top + lines.length * (text + pad) + pad);
        paint.setColor(infoBackgroundColor);
        c.drawRect(box, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(infoBorderColor);
        c.drawRect(box, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(infoTextColor);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < lines.length; i++) c.drawText(lines[i], left + pad, top + (i + 1) * (text + pad), paint);
    }
}
