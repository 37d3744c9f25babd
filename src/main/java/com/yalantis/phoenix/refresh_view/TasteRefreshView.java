package com.yalantis.phoenix.refresh_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;

import com.yalantis.phoenix.PullToRefreshView;
import com.yalantis.phoenix.R;

/**
 * Refresh indicator that only plays the t_loading frame animation. Pull percent and offset are
 * ignored.
 */
public class TasteRefreshView extends BaseRefreshView {
    AnimationDrawable loadingAnimation;

    public TasteRefreshView(Context context, PullToRefreshView parent) {
        super(context, parent);
        loadingAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.t_loading);
        // Playback is started here as well as in start().
        loadingAnimation.start();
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
}
