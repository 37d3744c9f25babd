/*
 * Refresh indicator drawable that plays the frame animation from R.drawable.t_loading, centred at
 * its intrinsic size within this drawable's bounds. start, stop and isRunning delegate to that
 * animation and draw paints its current frame, while pull percent and offset changes are ignored.
 */
package com.yalantis.phoenix.refresh_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.yalantis.phoenix.PullToRefreshView;
import com.yalantis.phoenix.R;

public class TasteRefreshView extends BaseRefreshView {
    AnimationDrawable loadingAnimation;
    /**
     * Relays the frame animation's redraw and frame-scheduling requests to this drawable's own
     * callback; without it, frames would not be scheduled or redrawn on screen.
     */
    private final Drawable.Callback loadingCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            TasteRefreshView.this.invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            TasteRefreshView.this.scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            TasteRefreshView.this.unscheduleSelf(what);
        }
    };

    public TasteRefreshView(Context context, PullToRefreshView parent) {
        super(context, parent);
        // The resource must be an animation-list, or this cast throws ClassCastException.
        loadingAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.t_loading);
        loadingAnimation.setCallback(loadingCallback);
    }

    @Override
    public void setPercent(float percent, boolean invalidate) {

    }

    @Override
    public void offsetTopAndBottom(int offset) {

    }

    @Override
    public void start() {
        loadingAnimation.start();

    }

    @Override
    public void stop() {
        loadingAnimation.stop();

    }

    @Override
    public boolean isRunning() {
        return loadingAnimation.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        loadingAnimation.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Bounds 0,0,200,100 with a 40x40 animation give l 80, t 30, so it is drawn at
        // 80,30,120,70.
        int w = loadingAnimation.getIntrinsicWidth(), h = loadingAnimation.getIntrinsicHeight();
        int l = bounds.centerX() - w / 2, t = bounds.centerY() - h / 2;
        loadingAnimation.setBounds(l, t, l + w, t + h);
    }
}
