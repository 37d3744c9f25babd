/*
 * RecyclerView that turns off overscroll, swallows touches while a parent PullToRefreshView is
 * refreshing, and fires a load-more callback when scrolling stops at the last item. onScrolled
 * updates mLastItemVisible for linear layouts, and onScrollStateChanged fires the listener on
 * idle. lastItemVisibleRefresh is a latch set on firing, so the caller must call
 * setLastItemVisibleRefresh(false) once the page has loaded before another callback can fire.
 */
package com.zenbetra.taste.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yalantis.phoenix.PullToRefreshView;

public class TRecyclerView extends RecyclerView {

    private TRecyclerView.OnLastItemVisibleListener mOnLastItemVisibleListener;
    
    /**
     * Starts true and is recomputed on each scroll when a listener is set.
     */
    private boolean mLastItemVisible;

    /**
     * True while a load-more request is pending.
     */
    private boolean lastItemVisibleRefresh;

    public TRecyclerView(Context context) {
        super(context);
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);        
        mLastItemVisible = true;
        lastItemVisibleRefresh = false;
        addOnScrollListener(onScrollListener);
    }

    public TRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mLastItemVisible = true;
        lastItemVisibleRefresh = false;
        addOnScrollListener(onScrollListener);
    }

    public TRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mLastItemVisible = true;
        lastItemVisibleRefresh = false;
        addOnScrollListener(onScrollListener);
    }

    public void setLastItemVisibleRefresh(boolean lastItemVisibleRefresh) {
        this.lastItemVisibleRefresh = lastItemVisibleRefresh;
        if (!lastItemVisibleRefresh) {
            // Clearing the latch also rearms the visibility flag.
            mLastItemVisible = true;
        }
    }

    public interface OnLastItemVisibleListener {

        void onLastItemVisible();
    }

    public final void setOnLastItemVisibleListener(TRecyclerView.OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getAdapter() instanceof TRecyclerAdapter) {
            // Only with a TRecyclerAdapter attached are all touches consumed during a refresh,
            // which blocks scrolling.
            return isRefreshing() ? true : super.onTouchEvent(e);
        }
        return super.onTouchEvent(e);
    }

    OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayout = (LinearLayoutManager) getLayoutManager();
                int lastVisibleItem = linearLayout.findLastVisibleItemPosition();
                int totalItemCount = getLayoutManager().getItemCount();
                if (mOnLastItemVisibleListener != null) {
                    // With 20 items, last visible index 19 and downward or zero dy gives true; any
                    // upward scroll gives false.
                    mLastItemVisible = (lastVisibleItem >= totalItemCount - 1) && (dy >= 0);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: // scrolling stopped at the end: request the next page
                    if (mOnLastItemVisibleListener != null && mLastItemVisible && !lastItemVisibleRefresh) {
                        if (!isRefreshing()) {
                            // Set before the callback so a reentrant idle event cannot fire it
                            // twice.
                            lastItemVisibleRefresh = true;
                            mOnLastItemVisibleListener.onLastItemVisible();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public boolean isRefreshing() {
        // Only the direct parent is checked; any other parent counts as not refreshing.
        if (getParent() instanceof PullToRefreshView) {
            PullToRefreshView view = (PullToRefreshView) getParent();
            return view.isRefreshing();
        }
        return false;
    }
}
