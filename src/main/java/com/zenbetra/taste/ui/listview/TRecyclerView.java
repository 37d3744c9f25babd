/*
 * RecyclerView that reports once when the user scrolls down to the last item and scrolling comes
 * to rest. Each constructor turns off over-scroll effects, clears the one-shot flag and registers
 * the shared onScrollListener. onScrolled records whether the last item is visible during a
 * downward scroll. onScrollStateChanged then calls the OnLastItemVisibleListener when scrolling
 * goes idle. After that call, lastItemVisibleRefresh stays true and blocks further callbacks until
 * setLastItemVisibleRefresh(false) resets it.
 */
package com.zenbetra.taste.ui.listview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class TRecyclerView extends RecyclerView {

	/**
	 * Updated on each scroll while a listener is set, and read when scrolling goes idle.
	 */
	private boolean mLastItemVisible;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean lastItemVisibleRefresh;// 标志滑动到底部事件，是否执行回调一次。默认值是false;

	public TRecyclerView(Context context) {
		super(context);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		lastItemVisibleRefresh = false;
		addOnScrollListener(onScrollListener);
	}

	public TRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		lastItemVisibleRefresh = false;
		addOnScrollListener(onScrollListener);
	}

	public TRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		lastItemVisibleRefresh = false;
		addOnScrollListener(onScrollListener);
	}

	public void setLastItemVisibleRefresh(boolean lastItemVisibleRefresh) {
		this.lastItemVisibleRefresh = lastItemVisibleRefresh;
	}

	public final void setOnLastItemVisibleListener(
			OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public interface OnLastItemVisibleListener {// 自定义监听接口，当滑动到最后一行的item的时候回调
		public void onLastItemVisible();
	}

	RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Only LinearLayoutManager and its subclasses, such as GridLayoutManager, pass this
			// test; with any other manager, mLastItemVisible is never updated.
			if (getLayoutManager() instanceof LinearLayoutManager) {
				int lastVisibleItem = ((LinearLayoutManager) getLayoutManager())
						.findLastVisibleItemPosition();
				int totalItemCount = getLayoutManager().getItemCount();
				if (null != mOnLastItemVisibleListener) {
					// Example: with 20 items, last visible position 19 and dy 12, this gives true.
					// With dy 0 or a negative dy it gives false, so scrolling back up clears the
					// flag.
					mLastItemVisible = (lastVisibleItem >= totalItemCount - 1) && (dy > 0);
				}
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				// The flag is set before the callback, so a listener that calls
				// setLastItemVisibleRefresh(false) itself re-arms the next trigger.
				if (null != mOnLastItemVisibleListener && mLastItemVisible
						&& !lastItemVisibleRefresh) {
					lastItemVisibleRefresh = true;
					mOnLastItemVisibleListener.onLastItemVisible();
				}
				break;
			}
		}
	};

}
