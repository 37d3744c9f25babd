// Stand-in for Phoenix's com.yalantis.phoenix.PullToRefreshView: a layout around one list that
// can be pulled down to show a refresh indicator (TasteRefreshView) and, when pulled past the
// refresh distance, calls OnRefreshListener.onRefresh(). setBottomRefreshText shows a short note
// at the bottom edge (e.g. "no more data") for two seconds.
package com.yalantis.phoenix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yalantis.phoenix.refresh_view.BaseRefreshView;
import com.yalantis.phoenix.refresh_view.TasteRefreshView;

public class PullToRefreshView extends ViewGroup {
    private static final int DRAG_MAX_DISTANCE_DP = 64;
    private static final float DRAG_RATE = .5f;
    private static final int OFFSET_ANIMATION_DURATION = 300;
    private static final int BOTTOM_TEXT_DURATION = 2000;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mTarget;
    private final ImageView mRefreshView;
    private final TextView mBottomTextView;
    private final BaseRefreshView mBaseRefreshView;
    private final int mTotalDragDistance;
    private final int mTouchSlop;
    private int mCurrentOffsetTop;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private ValueAnimator mOffsetAnimator;
    private OnRefreshListener mListener;

    private final Runnable mHideBottomText = new Runnable() {
        @Override
        public void run() {
            mBottomTextView.setVisibility(GONE);
        }
    };

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTotalDragDistance = Math.round(DRAG_MAX_DISTANCE_DP * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mRefreshView = new ImageView(context);
        mBaseRefreshView = new TasteRefreshView(context, this);
        mRefreshView.setImageDrawable(mBaseRefreshView);
        addView(mRefreshView);

        mBottomTextView = new TextView(context);
        mBottomTextView.setGravity(Gravity.CENTER);
        mBottomTextView.setTextColor(Color.GRAY);
        mBottomTextView.setBackgroundColor(0xE6FFFFFF);
        int padding = Math.round(8 * density);
        mBottomTextView.setPadding(padding, padding, padding, padding);
        mBottomTextView.setVisibility(GONE);
        addView(mBottomTextView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or hides the refresh indicator. It does not call the listener; only a pull does.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing != refreshing) {
            setRefreshing(refreshing, false);
        }
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        mRefreshing = refreshing;
        if (refreshing) {
            mBaseRefreshView.setPercent(1f, true);
            mBaseRefreshView.start();
            animateOffsetTo(mTotalDragDistance);
            if (notify && mListener != null) {
                mListener.onRefresh();
            }
        } else {
            mBaseRefreshView.stop();
            animateOffsetTo(0);
        }
    }

    public void setBottomRefreshText(String text) {
        mBottomTextView.setText(text);
        mBottomTextView.setVisibility(VISIBLE);
        mBottomTextView.bringToFront();
        removeCallbacks(mHideBottomText);
        postDelayed(mHideBottomText, BOTTOM_TEXT_DURATION);
    }

    private void ensureTarget() {
        if (mTarget != null && mTarget.getParent() == this) {
            return;
        }
        mTarget = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshView && child != mBottomTextView) {
                mTarget = child;
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (mTarget != null) {
            mTarget.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        mRefreshView.measure(widthSpec, MeasureSpec.makeMeasureSpec(mTotalDragDistance, MeasureSpec.EXACTLY));
        mBottomTextView.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        if (mTarget != null) {
            mTarget.layout(left, top + mCurrentOffsetTop, right, bottom + mCurrentOffsetTop);
        }
        mRefreshView.layout(left, top, right, top + mTotalDragDistance);
        mBottomTextView.layout(left, bottom - mBottomTextView.getMeasuredHeight(), right, bottom);
    }

    private boolean canPull() {
        ensureTarget();
        return isEnabled() && !mRefreshing && mTarget != null && !mTarget.canScrollVertically(-1);
    }

    private void startDragIfPulled(float y) {
        if (!mIsBeingDragged && y - mInitialMotionY > mTouchSlop) {
            mIsBeingDragged = true;
            mInitialMotionY += mTouchSlop;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged && !canPull()) {
            return false;
        }
        // No pointer id is tracked and ACTION_POINTER_DOWN/UP fall to the default case, so
        // ev.getY() of the first pointer drives the pull. Phoenix follows the active pointer and
        // switches to another when it lifts.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                startDragIfPulled(ev.getY());
                if (mIsBeingDragged) {
                    float overscroll = Math.max(0f, (ev.getY() - mInitialMotionY) * DRAG_RATE);
                    mBaseRefreshView.setPercent(overscroll / mTotalDragDistance, true);
                    // Follows the finger in a straight line and stops at 1.5 times the refresh
                    // distance. Phoenix instead eases the movement past the refresh distance with
                    // a tension curve, so there the list lags further behind the finger.
                    int targetY = (int) Math.min(overscroll, mTotalDragDistance * 1.5f);
                    setTargetOffsetTop(targetY - mCurrentOffsetTop);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean pulled = mIsBeingDragged
                        && (ev.getY() - mInitialMotionY) * DRAG_RATE > mTotalDragDistance;
                mIsBeingDragged = false;
                // A cancelled gesture always springs back here. Phoenix handles ACTION_CANCEL like
                // ACTION_UP and can start a refresh from it.
                if (pulled && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true, true);
                } else {
                    animateOffsetTo(0);
                }
                return true;
            }
            default:
                return true;
        }
    }

    private void animateOffsetTo(int to) {
        if (mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
        }
        mOffsetAnimator = ValueAnimator.ofInt(mCurrentOffsetTop, to);
        mOffsetAnimator.setDuration(OFFSET_ANIMATION_DURATION);
        mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (!mRefreshing) {
                    mBaseRefreshView.setPercent((float) value / mTotalDragDistance, true);
                }
                setTargetOffsetTop(value - mCurrentOffsetTop);
            }
        });
        mOffsetAnimator.start();
    }

    private void setTargetOffsetTop(int offset) {
        ensureTarget();
        mCurrentOffsetTop += offset;
        if (mTarget != null) {
            mTarget.offsetTopAndBottom(offset);
        }
        mBaseRefreshView.offsetTopAndBottom(offset);
        invalidate();
    }
}
