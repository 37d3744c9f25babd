package com.zenbetra.taste.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yalantis.phoenix.PullToRefreshView;

/**
 * The app's pull-to-refresh container, used in layouts by this name.
 */
public class TPullToRefreshView extends PullToRefreshView {

    public TPullToRefreshView(Context context) {
        super(context);
    }

    public TPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
