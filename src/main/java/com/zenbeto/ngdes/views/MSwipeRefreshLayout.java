/*
 * SwipeRefreshLayout that stops intercepting a touch gesture once it turns mostly horizontal, so
 * horizontally scrolling children receive it instead of the pull-to-refresh. ACTION_DOWN records
 * the start point and clears the flag. ACTION_MOVE compares the movement against the touch slop
 * and sets the flag. ACTION_UP or ACTION_CANCEL clears it for the next gesture.
 */
package com.zenbeto.ngdes.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private float startY;
    private float startX;
    private boolean mIsVpDragger;
    public MSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch slop is the distance in pixels a touch must travel before it counts as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, every later move in it is left to the
                // children without asking super.
                if (mIsVpDragger) {
                    return false;
                }

                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);

                // With a slop of 16, a move of 30 horizontally and 10 vertically is horizontal, so
                // the flag is set. A move of 30 horizontally and 40 vertically falls through to
                // super, which may start a refresh.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsVpDragger = false;
                break;
        }

        // ACTION_DOWN and vertical moves still reach super, so it can track the gesture it may
        // intercept.
        return super.onInterceptTouchEvent(ev);
    }
}
