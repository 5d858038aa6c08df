/*
 * A RecyclerView that adds a load-more footer and coordinates vertical drags with its parent.
 * setRecAdapter wraps the caller's adapter in LoadWrapAdapter and appends the footer inflated in
 * the constructor. A scroll listener calls OnRefreshListener.onLoadingMore once the last item is
 * visible. The shared isLoadingMore flag then blocks further calls until loadCompleted or
 * notifyDataSetChanged clears it. showNoMore also sets the flag, which stops further triggers.
 * setRecAdapter must run before scrolling or calling showNoMore(), because both read getAdapter().
 */
package com.zenbeto.ngdes.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zenbeto.ngdes.R;

public class LoadRecyclerView extends RecyclerView {
    private static final String TAG = "LoadRecyclerView";

    private View footerView;
    /**
     * True while a load is pending or after showNoMore. While set, the scroll listener returns
     * early, so onLoadingMore is not fired again.
     */
    private boolean isLoadingMore;
    /**
     * Allocated lazily to the staggered layout's span count on the first check, then reused for
     * later checks.
     */
    private int[] lastPositions;
    private OnRefreshListener mOnRefreshListener;
    private TextView footerTv;
    private Context mContext;
    private LinearLayout headerView;
    /**
     * Raw screen coordinates from ACTION_DOWN. They are the baseline for judging drag direction on
     * each ACTION_MOVE.
     */
    private float mStartX;
    private float mStartY;

    private TextView tv_status, tv_time;
    private ImageView iv_header_refresh;
    private ProgressBar pb_header_refresh;

    private RotateAnimation upAnima, downAnima;
    private float startY = -1;
    private final int PULL_DOWN_REFRESH = 0;
    private final int RELEASE_REFRESH = 1;
    private final int REFRESHING = 2;
    private int currState = PULL_DOWN_REFRESH;
    private int pulldownHeight;
    private int footerViewHeight;
    private boolean isNeedLoadingMore = true;
    private boolean isNeedRefresh = true;

    public LoadRecyclerView(Context context) {
        this(context, null);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // The footer is inflated before the scroll listener is added, so footerTv exists whenever
        // the listener runs.
        initFooterView();
        addOnScrollListener(new MyOnScrollListener());
    }

    public void setPullLoadEnable(boolean enable) {
        isNeedLoadingMore = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        isNeedRefresh = enable;
    }

    public View getFooterView() {
        return footerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void addFooterView(View footerView, LoadWrapAdapter adapter) {
        // Only forwards the view to the adapter. This class does not keep the passed view.
        adapter.addFooterView(footerView);
    }

    public void addHeaderView(View headerView, LoadWrapAdapter adapter) {
        adapter.addHeaderView(headerView);
    }

    /**
     * 初始化加载更多的视图
     */
    private void initFooterView() {
        // Inflated with no parent. It is attached to the list only when setRecAdapter hands it to
        // the wrapping adapter.
        footerView = View.inflate(mContext, R.layout.view_layout_loadfooter, null);
        footerTv = footerView.findViewById(R.id.footer_load_tv);
    }

    public void showNoMore() {
        // Setting the flag stops further load-more triggers.
        isLoadingMore = true;
        footerTv.setText(R.string.tips_loading_nomore);
        // With a short list the "no more" footer is hidden. For example, 12 items hides it, while
        // 25 items leaves it showing the no-more text.
        if (getAdapter().getItemCount() < 20) {
            footerView.setVisibility(GONE);
        }
    }

    public void showNoMore(String nomore) {
        // Unlike the no-argument form, this one leaves the footer's visibility unchanged.
        isLoadingMore = true;
        footerTv.setText(nomore);
    }

    public void loadCompleted(){
        // Must be called after each load. Otherwise isLoadingMore stays true and the listener
        // never fires again.
        isLoadingMore = false;
        footerView.setVisibility(VISIBLE);
        footerTv.setText(R.string.tips_loading);
    }

    /**
     * 必须在加载数据的时候调用，传入数据Adapter
     * @param adapter 数据Adapter
     */
    public void setRecAdapter(Adapter adapter) {
        LoadWrapAdapter loadWrapAdapter = new LoadWrapAdapter(adapter);
        // The footer is added to the wrapper before it becomes the adapter.
        addFooterView(getFooterView(), loadWrapAdapter);
        super.setAdapter(loadWrapAdapter);
    }

    /**
     * 显示加载完成，通知RecycleView更新数据显示
     */
    public void notifyDataSetChanged() {
        // getAdapter returns the wrapper, so the notification goes through it before triggering is
        // re-enabled.
        getAdapter().notifyDataSetChanged();
        loadCompleted();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * 加载更多的抽象方法
     */
    public interface OnRefreshListener {
        /**
         * Called at most once each time the end is reached, until loadCompleted resets the flag.
         */
        void onLoadingMore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only decides whether the parent may intercept. The event itself is always passed on to
        // super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getRawX();
                mStartY = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // 根据移动的x,y的大小判断左右,上下滑动
                float endX = ev.getRawX();
                float endY = ev.getRawY();

                float distanceX = endX - mStartX;
                float distanceY = endY - mStartY;

                // A drag counts as vertical when |dy| > |dx|. For example, dx=5 and dy=-30 is a
                // vertical drag with the finger moving up, which checks canScrollVertically(1). If
                // the list can still scroll that way the parent is blocked; at the edge it may
                // take over.
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    //上下滑动
                    if (distanceY > 0) {
                        //上
                        if (!canScrollVertically(-1)) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (distanceY < 0) {
                        //下
                        if (!canScrollVertically(1)) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }

                } else {
                    //左右滑动
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置滑动监听器
     */
    private class MyOnScrollListener extends RecyclerView.OnScrollListener {

        @Override//newState有三种状态,不滑动是0,拖动1,惯性滑动2
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Skips both the text reset and the end check while loading or after showNoMore.
            if (isLoadingMore) {
                //加载完成或者正在加载
                return;
            }

            // Checked when scrolling stops or while a fling settles, not during a drag.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                footerTv.setText(R.string.tips_loading);
                //滑动停止或者惯性滑动有此状态
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                    //拿到最后一个可见条目的索引
                    int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                    // Compares against the wrapper's item count. For example, with 30 items and
                    // last visible position 29 the load is triggered.
                    if (lastVisibleItemPosition >= getAdapter().getItemCount() - 1) {
                        //滑动到了最后一条
                        isLoadingMore = true;
                        // Resetting padding to zero makes the footer show.
                        footerView.setPadding(0,0,0,0);//这个的作用是显示加载更多的View
                        // The flag is set even without a listener, so triggering stays blocked
                        // until loadCompleted.
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onLoadingMore();//这里开始加载更多
                        }
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager stagLayout = (StaggeredGridLayoutManager) layoutManager;
                    if (lastPositions == null) {
                        lastPositions = new int[stagLayout.getSpanCount()];
                    }
                    // Only the first span's last visible position is compared with the item count.
                    if (stagLayout.findLastVisibleItemPositions(lastPositions)[0] >= getAdapter().getItemCount() - 1) {
                        //滑动到了最后一条
                        isLoadingMore = true;
                        footerView.setPadding(0,0,0,0);//这个的作用是显示加载更多的View
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onLoadingMore();//这里开始加载更多
                        }
                    }
                }
            }
        }
    }
}
