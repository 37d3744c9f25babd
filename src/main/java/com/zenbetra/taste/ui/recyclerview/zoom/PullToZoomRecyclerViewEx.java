/*
 * Moves the views inflated inside it into a container that becomes the adapter's head row, and
 * puts its own RecyclerView in their place. On a downward drag while that row sits at the top, the
 * container and its first child are stretched by half the finger's travel. On release, both spring
 * back to the rest height. Every scroll and every height change goes through notifyOffset, which
 * reports the rest height and the current offset to the listener.
 */
package com.zenbetra.taste.ui.recyclerview.zoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * A RecyclerView with a head row that stretches when pulled down at the top and springs back on
 * release. The views declared inside this element in the layout make up the head row; the first
 * of them is the zoom view (e.g. a background picture) and grows with the row. Listeners hear
 * the head row's offset: how far it has scrolled up, negative while it is pulled down.
 */
public class PullToZoomRecyclerViewEx extends FrameLayout {

    public interface HeaderOffsetListener {
        void onOffsetChange(int zoomHeight, int offset);
    }

    private final RecyclerView mRecyclerView;
    private final FrameLayout mHeaderContainer;
    private HeaderOffsetListener mHeaderOffsetListener;
    private int mHeaderHeight;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mZooming;
    private ValueAnimator mResetAnimator;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum drag in pixels before a pull counts, so taps and small jitters still reach the
        // list.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderContainer = new FrameLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                notifyOffset();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A view can have only one parent, so each child is removed before it is added to the
        // container. Taking index 0 each time keeps the original order.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            mHeaderContainer.addView(child);
        }
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The head row; the views of the layout are found in it.
     */
    public View getHeaderView() {
        return mHeaderContainer;
    }

    public void setHeaderOffsetListener(HeaderOffsetListener listener) {
        mHeaderOffsetListener = listener;
    }

    /**
     * Size of the head row when not pulled.
     */
    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        // mHeaderHeight is the rest height, and while it is 0 no pull starts. The container gets
        // RecyclerView.LayoutParams because it is laid out as a row of the list.
        mHeaderHeight = layoutParams.height;
        mHeaderContainer.setLayoutParams(new RecyclerView.LayoutParams(layoutParams.width, layoutParams.height));
    }

    public void setAdapterAndLayoutManager(RecyclerViewHeaderAdapter<?> adapter, LinearLayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
        adapter.setHeaderView(mHeaderContainer);
        mRecyclerView.setAdapter(adapter);
    }

    private void notifyOffset() {
        if (mHeaderOffsetListener == null) {
            return;
        }
        int zoomHeight = mHeaderHeight > 0 ? mHeaderHeight : mHeaderContainer.getHeight();
        int offset;
        // While the row is in the list, scrolling up by 50 px gives top -50 and offset 50. When
        // the row is stretched, e.g. rest 300 and height 380, the offset is -80 instead. When the
        // row has left the list, the offset is at least zoomHeight.
        if (mHeaderContainer.getParent() == mRecyclerView) {
            offset = -mHeaderContainer.getTop();
            int extra = mHeaderContainer.getLayoutParams() != null
                    ? mHeaderContainer.getLayoutParams().height - zoomHeight : 0;
            if (extra > 0) {
                offset = -extra;
            }
        } else {
            offset = Math.max(zoomHeight, mRecyclerView.computeVerticalScrollOffset());
        }
        mHeaderOffsetListener.onOffsetChange(zoomHeight, offset);
    }

    private boolean headerAtTop() {
        // True only when the head row is in the list, is not pushed above its top, and the list
        // cannot scroll further up.
        return mHeaderContainer.getParent() == mRecyclerView && mHeaderContainer.getTop() >= 0
                && !mRecyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mZooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag past the slop starts a zoom. Cancelling a running
                // spring-back keeps it from overwriting the height the new pull sets. Once
                // mZooming is true, this returns true and the rest of the gesture goes to
                // onTouchEvent.
                if (mHeaderHeight > 0 && ev.getY() - mDownY > mTouchSlop && headerAtTop()) {
                    mZooming = true;
                    if (mResetAnimator != null) {
                        mResetAnimator.cancel();
                    }
                }
                break;
        }
        return mZooming;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mZooming) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the distance from the down point, slop included: with rest 300, a 200 px
                // drag gives height 400. Dragging back above the down point gives 0, so the row
                // never goes below the rest height.
                int pulled = (int) ((ev.getY() - mDownY) / 2);
                setHeaderHeight(mHeaderHeight + Math.max(0, pulled));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mZooming = false;
                springBack();
                return true;
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
        if (mHeaderContainer.getChildCount() > 0) {
            View zoomView = mHeaderContainer.getChildAt(0);
            ViewGroup.LayoutParams zlp = zoomView.getLayoutParams();
            zlp.height = height;
            zoomView.setLayoutParams(zlp);
        }
        notifyOffset();
    }

    private void springBack() {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        if (lp == null || lp.height <= mHeaderHeight) {
            return;
        }
        // Animates from the stretched height back to the rest height in 200 ms, and nothing
        // happens when the row is not stretched. The field keeps the animator so that a new pull
        // can cancel it.
        mResetAnimator = ValueAnimator.ofInt(lp.height, mHeaderHeight);
        mResetAnimator.setDuration(200);
        mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mResetAnimator.start();
    }
}
