// Stand-in for Phoenix's com.yalantis.phoenix.refresh_view.BaseRefreshView: the drawable that
// PullToRefreshView shows above its list while it is pulled or refreshing.
package com.yalantis.phoenix.refresh_view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.yalantis.phoenix.PullToRefreshView;

public abstract class BaseRefreshView extends Drawable implements Animatable {
    public BaseRefreshView(Context context, PullToRefreshView layout) {
    }

    /**
     * How far the list is pulled, 0..1 of the refresh distance (more when pulled past it).
     */
    public abstract void setPercent(float percent, boolean invalidate);

    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
