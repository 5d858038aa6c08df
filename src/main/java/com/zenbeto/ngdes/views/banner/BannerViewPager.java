package com.zenbeto.ngdes.views.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zenbeto.ngdes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播: a ViewPager of BannerPagerAdapter pages with a row of dots at the bottom, turned to the
 * next page by a timer. Configured as a chain: initBanner(...).addXxx(...).finishConfig(), which
 * builds the pages from the settings given before it.
 */
public class BannerViewPager extends RelativeLayout {

    private final ViewPager mViewPager;
    private final LinearLayout mPointLayout;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<String> mUrls = new ArrayList<>();
    private boolean mIsLoop;
    private int mRoundCorners = 1;
    private int mDefaultImg = -1;
    private int mPointSize;
    private int mPointMargin;
    private long mIntervalMillis;
    private BannerPagerAdapter mAdapter;
    private OnClickBannerListener mListener;

    // Turns to the next page and comes back after the interval; a single page is not turned.
    private final Runnable mTurnPage = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getCount() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
            mHandler.postDelayed(this, mIntervalMillis);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPointLayout = new LinearLayout(context);
        mPointLayout.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(mPointLayout, params);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }
        });
    }

    /**
     * @param urls   图片地址, one page each; an empty address shows the default image
     * @param isLoop true starts in the middle of the endless page range, so the first image can
     *               also be swiped back to the last one
     */
    public BannerViewPager initBanner(List<String> urls, boolean isLoop) {
        mUrls = new ArrayList<>(urls);
        mIsLoop = isLoop;
        return this;
    }

    /** Gap in px between two pages while swiping. */
    public BannerViewPager addPageMargin(int pageMargin) {
        mViewPager.setPageMargin(pageMargin);
        return this;
    }

    /** Corner radius in px of the images. */
    public BannerViewPager addRoundCorners(int roundCorners) {
        mRoundCorners = roundCorners;
        return this;
    }

    /**
     * (Re)starts turning the pages every intervalSeconds seconds.
     */
    public BannerViewPager addStartTimer(int intervalSeconds) {
        mIntervalMillis = intervalSeconds * 1000L;
        mHandler.removeCallbacks(mTurnPage);
        mHandler.postDelayed(mTurnPage, mIntervalMillis);
        return this;
    }

    /** Image shown while loading and for empty addresses. */
    public BannerViewPager addDefaultImg(int defaultImg) {
        mDefaultImg = defaultImg;
        return this;
    }

    /**
     * Dots under the images, one per image, when there is more than one.
     * @param pointSize   dot size in px
     * @param pointMargin px between the dots and below them
     */
    public BannerViewPager addPoint(int pointSize, int pointMargin) {
        mPointSize = pointSize;
        mPointMargin = pointMargin;
        return this;
    }

    /** Builds the pages and dots from the settings above. */
    public BannerViewPager finishConfig() {
        mAdapter = new BannerPagerAdapter(mUrls, getContext());
        // The default image must be set first: setmRoundCorners reads it for the placeholder.
        mAdapter.setDefaultImg(mDefaultImg);
        mAdapter.setmRoundCorners(mRoundCorners);
        mAdapter.setOnClickImagesListener(position -> {
            if (mListener != null) {
                mListener.onBannerClick(position);
            }
        });
        mViewPager.setAdapter(mAdapter);
        int size = mUrls.size();
        // A multiple of size, so the middle page still shows the first image.
        int start = (mIsLoop && size > 1) ? Integer.MAX_VALUE / 2 / size * size : 0;
        mViewPager.setCurrentItem(start, false);

        mPointLayout.removeAllViews();
        if (size > 1 && mPointSize > 0) {
            for (int i = 0; i < size; i++) {
                ImageView point = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPointSize, mPointSize);
                params.setMargins(mPointMargin / 2, 0, mPointMargin / 2, mPointMargin);
                mPointLayout.addView(point, params);
            }
        }
        selectPoint(start);
        return this;
    }

    public BannerViewPager addBannerListener(OnClickBannerListener listener) {
        mListener = listener;
        return this;
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mTurnPage);
    }

    // 第几页就是第几个白点
    private void selectPoint(int position) {
        int count = mPointLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ((ImageView) mPointLayout.getChildAt(i)).setImageResource(
                    i == position % count ? R.drawable.ic_dot_circle_wild_white : R.drawable.ic_dot_circle_gray);
        }
    }

    public interface OnClickBannerListener {
        void onBannerClick(int position);
    }
}
