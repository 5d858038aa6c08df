/*
 * A vertical layout stacks two horizontal strips of pages, built from two adapters, and slides
 * them sideways together. Top pages are windowWidth minus three margins wide and bottom pages are
 * a full windowWidth, so the two strips settle at different offsets for the same page. setAdapter
 * or notifyDataSetChanged builds the strips through setMView. dispatchTouchEvent decides when a
 * drag is horizontal enough to intercept, onTouchEvent moves both strips with the finger, and
 * actionUp picks a target page that currentItem animates to. The isAnimationing flag is set on
 * release and cleared when an animator ends; while it is set, touch handling is skipped.
 */
package com.zenbeto.ngdes.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenbeto.ngdes.R;

import java.util.ArrayList;

/**
 * 不协调的双 viewpager<br/>
 * 这是我用过的最蠢的一个viewpager！！<br/>
 * 想改变滑动效率，请修改 setMScrollX 或 addScrollX 方法！！！<br/>
 * 切记！绘制方式为从0边界开始，避免错位
 */
@SuppressWarnings("ALL")
public class UncoordinatedDualViewPeager extends LinearLayout {
    /**
     * view 背面的 viewpager
     */
    private LinearLayout topViewPager;
    /**
     * view 背面的 viewpager view宽度
     */
    private int topViewPagerWidth;
    /**
     * 背面 viewpager 单个页面的宽度
     */
    private int topPagerWidth;
    /**
     * view 背面的 viewpager adapter
     */
    private BaseAdapter topAdapter;
    /**
     * 页面边距
     */
    private int margin = 0;
    /**
     * view 前面面的 viewpager
     */
    private LinearLayout bottomViewPager;
    /**
     * view 前面面的 viewpager view宽度
     */
    private int bottomViewPagerWidth;
    /**
     * view 前面面的 viewpager adapter
     */
    private BaseAdapter bottomAdapter;
    /**
     * viewpager一屏幕宽度
     */
    private int windowWidth;
    /**
     * topViewPager底端Y
     */
    private float topViewBottomY;
    /**
     * 拦截效果
     */
    private boolean isIntercept;
    /**
     * 动画
     */
    private boolean isAnimationing;
    /**
     * 下滑时TopViewPager的点击X位置
     */
    private float topDownX;
    /**
     * 下滑时bottomViewPager的点击X位置
     */
    private float bottomDownX;
    /**
     * Coordinates of the last ACTION_DOWN; every move delta in dispatchTouchEvent and onTouchEvent
     * is measured from them.
     */
    private float x;
    private float y;
    /**
     * 当前位置
     */
    private int position;
    /**
     * Unclamped top offset from the latest move; the value actually applied is the one clamped in
     * setMScrollX.
     */
    float scrollX = 0;
    /**
     * Called by currentItem and currentItemNoAnim with the page just selected.
     */
    private SelectPositionListener selectPositionListener;

    /**
     * Without attributes initAttrs is not called, so margin stays 0.
     */
    public UncoordinatedDualViewPeager(Context context) {
        super(context);
        init(context);
    }

    public UncoordinatedDualViewPeager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the margin before any strip is built, because setAdapter sizes the pages from it.
        initAttrs(attrs);
        init(context);
    }

    public UncoordinatedDualViewPeager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        init(context);
    }

    private void init(Context context) {
        // Vertical orientation puts the top strip above the bottom one in the order setMView adds
        // them.
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.uncoordinatedDual);
        if (null != mTypedArray) {
            try {
                // When the attribute is absent, the margin defaults to 10dp, converted to pixels
                // with Dp2Px.
                margin = (int) mTypedArray.getDimension(R.styleable.uncoordinatedDual_dualMargin, Dp2Px(getContext(), 10));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mTypedArray.recycle();
            }
        }
    }

    private void initInfo() {
        // Resets the widths, drag anchors and position, so a new adapter pair starts from page 0.
        topViewPagerWidth = 0;
        bottomViewPagerWidth = 0;
        topPagerWidth = 0;
        topDownX = 0;
        bottomDownX = 0;
        position = 0;
    }

    /**
     * 设置适配器
     */
    public void setAdapter(BaseAdapter topAdapter, BaseAdapter bottomAdapter, int windowWidth, int position) {
        // The page count comes only from topAdapter, so bottomAdapter must supply at least as many
        // views.
        removeAllViews();
        initInfo();
        this.topAdapter = topAdapter;
        this.bottomAdapter = bottomAdapter;
        int count = topAdapter.getCount();
        setMView(count, windowWidth);//设置页面
        for (int i = 0; i < count; i++) {
            // With windowWidth 1080 and margin 30, a top page is 990 wide plus a 30 left margin
            // (1020 per slot), while a bottom page is 1020 plus 30 on each side (1080 per slot).
            topPagerWidth = windowWidth - margin * 3;
            View view = topAdapter.getView(i, null, topViewPager);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topPagerWidth, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, 0, 0);
            view.setLayoutParams(params);
            topViewPager.addView(view);

            view = bottomAdapter.getView(i, null, bottomViewPager);
            params = new LinearLayout.LayoutParams(windowWidth - margin * 2, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            view.setLayoutParams(params);
            bottomViewPager.addView(view);
        }
        // Page 0 needs no move because the new strips start at offset 0; in that case the listener
        // is not called.
        if (position != 0) {
            currentItemNoAnim(position);
        }
    }

    /**
     * 设置选中位置监听
     */
    public void setSelectPositionListener(SelectPositionListener selectPositionListener) {
        this.selectPositionListener = selectPositionListener;
    }

    /**
     * 强制刷新，适合刷新页面大小
     */
    public void notifyDataSetChanged() {
        // Uses topAdapter and windowWidth from an earlier setAdapter call, rebuilds both strips at
        // the stored width, and then restores the current page.
        int count = topAdapter.getCount();
        removeAllViews();
        setMView(count, windowWidth);
        topViewPager.removeAllViews();
        bottomViewPager.removeAllViews();
        for (int i = 0; i < count; i++) {
            topPagerWidth = windowWidth - margin * 3;
            View view = topAdapter.getView(i, null, topViewPager);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topPagerWidth, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, 0, 0);
            view.setLayoutParams(params);
            topViewPager.addView(view);

            view = bottomAdapter.getView(i, null, bottomViewPager);
            params = new LinearLayout.LayoutParams(windowWidth - margin * 2, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            view.setLayoutParams(params);
            bottomViewPager.addView(view);
        }
        // Always runs, so the listener fires here even for page 0.
        currentItemNoAnim(position);
    }

    /**
     * 切换到第几个滚动条目，有动画
     */
    public void currentItem(int position) {
        try {
            this.position = position;
            float fromXDelta = topViewPager.getX();
            // Top target is -(topPagerWidth*position + margin*position/2); for page 2 with
            // 990-wide pages and margin 30 that is -(1980 + 30) = -2010.
            float toXDelta = (topPagerWidth * position + ((margin * position) / 2.0f)) * -1;
            // Animates translationX from the strip's current x over 100 ms; a drag between release
            // and the end of the animation is ignored through isAnimationing.
            translationXAnim(topViewPager, fromXDelta, toXDelta, 100);
            fromXDelta = bottomViewPager.getX();
            // The bottom strip moves one full windowWidth per page, for example -2160 for page 2
            // at width 1080.
            float bottomToXDelta = (windowWidth * position) * -1;
            translationXAnim(bottomViewPager, fromXDelta, bottomToXDelta, 100);
            // The targets become the anchors that the next drag in onTouchEvent adds the finger
            // delta to.
            bottomDownX = bottomToXDelta;
            topDownX = toXDelta;
            if (selectPositionListener != null) {
                selectPositionListener.selectPositionListener(this.position);
            }
        } catch (Exception e) {
            // Any exception, such as a call made before setAdapter has created the strips, is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * 切换到第几个滚动条目，无动画
     */
    public void currentItemNoAnim(int position) {
        try {
            this.position = position;
            float fromXDelta = topViewPager.getX();
            float toXDelta = (topPagerWidth * position + ((margin * position) / 2.0f)) * -1;
            // Duration 0 jumps straight to the target, and the animator's end still clears
            // isAnimationing.
            translationXAnim(topViewPager, fromXDelta, toXDelta, 0);
            fromXDelta = bottomViewPager.getX();
            float bottomToXDelta = (windowWidth * position) * -1;
            translationXAnim(bottomViewPager, fromXDelta, bottomToXDelta, 0);
            bottomDownX = bottomToXDelta;
            topDownX = toXDelta;
            if (selectPositionListener != null) {
                selectPositionListener.selectPositionListener(this.position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置View自定义总长度，无动画
     */
    private void setMView(int count, int windowWidth) {
        this.windowWidth = windowWidth;
        topViewPager = new LinearLayout(getContext());
        // Total top width is margin*(count+1) plus count pages; for 3 pages, width 1080 and margin
        // 30 that is 120 + 2970 = 3090. The bottom strip is 3 * 1080 = 3240.
        topViewPagerWidth = margin * (count + 1) + ((windowWidth - margin * 3) * count);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topViewPagerWidth, LayoutParams.WRAP_CONTENT);
        topViewPager.setOrientation(LinearLayout.HORIZONTAL);
        topViewPager.setLayoutParams(params);
        addView(topViewPager);

        bottomViewPager = new LinearLayout(getContext());
        bottomViewPagerWidth = windowWidth * count;
        // The bottom strip fills the remaining height; the top one wraps its content.
        params = new LinearLayout.LayoutParams(bottomViewPagerWidth, LayoutParams.MATCH_PARENT);
        bottomViewPager.setOrientation(LinearLayout.HORIZONTAL);
        bottomViewPager.setLayoutParams(params);
        addView(bottomViewPager);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // While strips are settling, only ACTION_DOWN is examined; other events pass straight
            // to the children.
            if (isAnimationing && ev.getAction() != MotionEvent.ACTION_DOWN) {
                return super.dispatchTouchEvent(ev);
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (topViewPager != null) {
                        topViewBottomY = topViewPager.getHeight() + topViewPager.getY();
                    }
                    x = ev.getX();
                    y = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float differenceX = x - ev.getX();
                    float differenceY = y - ev.getY();
                    float absDifferenceX = Math.abs(differenceX);
                    // A move counts as horizontal only if it exceeds 30 px sideways and is more
                    // than twice the vertical distance: dx 40 with dy 15 intercepts, while dx 40
                    // with dy 25 does not, because 40 < 50.
                    if (absDifferenceX > 30) {
                        float absDifferenceY = Math.abs(differenceY);
                        if (absDifferenceX > absDifferenceY * 2) {
                            isIntercept = true;
                        } else {
                            isIntercept = false;
                        }
                    } else {
                        isIntercept = false;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always forwards to super, so onInterceptTouchEvent and the children still see every
        // event.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isAnimationing) {
            return super.onInterceptTouchEvent(ev);
        }
        // Once a move is judged horizontal, returning true takes the rest of the gesture away from
        // the children.
        if (isIntercept) {
            return isIntercept;
        } else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAnimationing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                actionUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                actionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                float differenceX = Math.abs(x - ev.getX());
                float differenceY = Math.abs(y - ev.getY());
                // The same finger delta is added to each strip's own anchor, so during a drag both
                // strips move equally and differ only by their starting offsets.
                scrollX = topDownX + (ev.getX() - x);
                setMScrollX(scrollX, bottomDownX + (ev.getX() - x));
                addScrollX(scrollX);
                break;
        }
        // Returning true keeps this view receiving the gesture through to ACTION_UP or
        // ACTION_CANCEL.
        return true;
    }

    /**
     * 添加某一点滑动位置
     */
    private void addScrollX(float scrollX) {
        // Removing only after the size passes 6 keeps at most 7 recent offsets for fastTouch.
        if (scrollXs.size() > 6) {
            scrollXs.remove(0);
        }
        scrollXs.add(scrollX);
    }

    /**
     * 手指松开事件
     */
    private void actionUp() {
        if (topViewPager != null) {
            // Set before currentItem so that touches during the settle animation are skipped;
            // onAnimationEnd clears it.
            isAnimationing = true;
            int i = fastTouch();
            if (i == -1) {
                // No fling was detected, so the page is chosen from where the top strip currently
                // sits.
                i = getPosition(topViewPager.getX(), 0);
                currentItem(i);
            } else {
                currentItem(i);
            }
            isIntercept = false;
        }
    }

    /**
     * 快速滑动判断所用的数据
     */
    private ArrayList<Float> scrollXs = new ArrayList<>();
    private ArrayList<Boolean> bigTouchNum = new ArrayList<>();
    private ArrayList<Boolean> touchDirection = new ArrayList<>();

    /**
     * 快速滑动，返回目标位置，-1为非快速滑动
     */
    private int fastTouch() {
        // The step threshold scales 40 px per 1080 px of window width, so it is 40 at width 1080
        // and about 26.7 at width 720.
        float farSlidingDistance = (windowWidth / 1080f) * 40f;
        bigTouchNum.clear();
        touchDirection.clear();
        int result = 0;
        for (int i = 0; i < scrollXs.size() - 1; i++) {
            // True means the offset decreased between samples, that is, the strips moved left
            // toward a later page.
            touchDirection.add(scrollXs.get(i) > scrollXs.get(i + 1));
            if (Math.abs(scrollXs.get(i) - scrollXs.get(i + 1)) > farSlidingDistance) {
                bigTouchNum.add(true);
            }
        }
        // A fling needs at least two sample steps above the threshold. Both direction counts start
        // at 1, so a tie moves back one page.
        if (bigTouchNum.size() > 1) {
            int min = 1;
            int max = 1;
            for (Boolean b : touchDirection) {
                if (b) {
                    max++;
                } else
                    min++;
            }
            if (max > min) {
                position++;
            } else {
                position--;
            }
            // A position that drops below 0 leaves the result at 0, and one past the last page is
            // clamped to the last child index.
            if (position >= 0) {
                result = position > topViewPager.getChildCount() - 1 ? topViewPager.getChildCount() - 1 : position;
            }
        } else {
            result = -1;
        }
        // Samples are cleared on every release so that the next gesture starts its history empty.
        scrollXs.clear();
        return result;
    }

    /**
     * 设置 view 拥有一个移动动画
     */
    private void translationXAnim(View view, float fromXDelta, float toXDelta, long duration) {
        // Each call makes its own animator; with two per page change, whichever ends first clears
        // isAnimationing.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", fromXDelta, toXDelta);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 设置x，一般是x轴滑动
     */
    private void setMScrollX(float scrollX, float bottomScrollX) {
        try {
            // The top strip is clamped between -(topViewPagerWidth - windowWidth) and 0, which is
            // [-2010, 0] for 3 pages at width 1080 and margin 30; the bottom strip is clamped to
            // [-2160, 0].
            if (scrollX > 0) {
                scrollX = 0;
            } else if (scrollX < (topViewPagerWidth - windowWidth) * -1) {
                scrollX = (topViewPagerWidth - windowWidth) * -1;
            }
            if (bottomScrollX > 0) {
                bottomScrollX = 0;
            } else if (bottomScrollX < (bottomViewPagerWidth - windowWidth) * -1) {
                bottomScrollX = (bottomViewPagerWidth - windowWidth) * -1;
            }
            topViewPager.setX(scrollX);
            bottomViewPager.setX(bottomScrollX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据x递归计算所在的页面
     */
    private int getPosition(float x, int p) {
        // The boundary for page p lies halfway into the next slot: -510 for p = 0 and -(p*1020 +
        // 510) after that. For x = -1300, the value passes -510, stops at -1530 and returns 1.
        // Because of the clamp, the last page is the deepest result.
        int position = (topPagerWidth * p) + (margin * p);
        if (p == 0) {
            position = (((topPagerWidth * (p + 1)) + (margin * (p + 1))) / 2) * -1;
        } else {
            position = (position + (margin + topPagerWidth) / 2) * -1;
        }
        if (x < position) {
            return getPosition(x, p + 1);
        } else {
            return p;
        }
    }

    /**
     * dp转PX
     */
    public int Dp2Px(Context context, float dp) {
        // 获取屏幕密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.625 gives 26.25 + 0.5, which truncates to
        // 26.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转dp
     */
    public int Px2Dp(Context context, float px) {
        // 获取屏幕密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 30 px at density 3 gives 10 + 0.5, which truncates
        // to 10.
        return (int) (px / scale + 0.5f);
    }

    /**
     * Receives the page index each time a page change is applied, with or without animation.
     */
    public interface SelectPositionListener {
        void selectPositionListener(int position);
    }

}
