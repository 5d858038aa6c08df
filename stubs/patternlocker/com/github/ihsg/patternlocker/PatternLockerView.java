// Stand-in for the PatternLocker library, written for this project.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of cells. A touch hits the cells it passes over; the listener hears of each new hit
 * and gets the whole list when the finger lifts. The hits stay drawn, joined by a line, until
 * clearHitState.
 */
public class PatternLockerView extends View {
    private final List<CellBean> cells = new ArrayList<>();
    private final List<Integer> hitIndexList = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DefaultStyleDecorator decorator;
    private final INormalCellView normalCellView;
    /**
     * No hit cell view is set by default in this stub, so until setHitCellView is called, hit
     * cells are drawn like normal ones; the library starts with a default hit cell view.
     */
    private IHitCellView hitCellView;
    private OnPatternChangeListener listener;
    private boolean isError;
    private float fingerX = -1;
    private float fingerY = -1;

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float lineWidth = getResources().getDisplayMetrics().density;
        // Colours and line width are fixed here, and the view's XML attributes are ignored, unlike
        // the library, which reads its colours and sizes from those attributes.
        decorator = new DefaultStyleDecorator(Color.parseColor("#2196F3"), Color.WHITE,
                Color.parseColor("#3F51B5"), Color.parseColor("#F44336"), lineWidth);
        normalCellView = new DefaultLockerNormalCellView(decorator);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineWidth * 2);
    }

    public INormalCellView getNormalCellView() {
        return normalCellView;
    }

    public IHitCellView getHitCellView() {
        return hitCellView;
    }

    public void setHitCellView(IHitCellView hitCellView) {
        this.hitCellView = hitCellView;
        invalidate();
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /** Draws the hit cells in the error colours (true) or the hit colours (false). */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    public void clearHitState() {
        hitIndexList.clear();
        isError = false;
        if (listener != null) listener.onClear(this);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        float cell = Math.min(width, height) / 3f;
        float left = getPaddingLeft() + (width - cell * 3) / 2;
        float top = getPaddingTop() + (height - cell * 3) / 2;
        cells.clear();
        for (int i = 0; i < 9; i++) {
            cells.add(new CellBean(i, left + (i % 3 + 0.5f) * cell, top + (i / 3 + 0.5f) * cell, cell / 3));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                hitIndexList.clear();
                isError = false;
                if (listener != null) listener.onStart(this);
                hit(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                hit(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hit(x, y);
                fingerX = fingerY = -1;
                if (!hitIndexList.isEmpty() && listener != null) {
                    listener.onComplete(this, new ArrayList<>(hitIndexList));
                }
                // The hits stay drawn after the finger lifts until clearHitState is called, unlike
                // the library, which by default clears them on its own after a short pause.
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
        fingerX = x;
        fingerY = y;
        invalidate();
        return true;
    }

    private void hit(float x, float y) {
        for (CellBean cell : cells) {
            if (cell.contains(x, y) && !hitIndexList.contains(cell.id)) {
                hitIndexList.add(cell.id);
                if (listener != null) listener.onChange(this, new ArrayList<>(hitIndexList));
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(isError ? decorator.getErrorColor() : decorator.getHitColor());
        CellBean last = null;
        for (Integer index : hitIndexList) {
            CellBean cell = cells.get(index);
            if (last != null) canvas.drawLine(last.x, last.y, cell.x, cell.y, linePaint);
            last = cell;
        }
        if (last != null && fingerX >= 0) canvas.drawLine(last.x, last.y, fingerX, fingerY, linePaint);
        for (CellBean cell : cells) {
            if (hitIndexList.contains(cell.id) && hitCellView != null) {
                hitCellView.draw(canvas, cell, isError);
            } else {
                normalCellView.draw(canvas, cell);
            }
        }
    }
}
