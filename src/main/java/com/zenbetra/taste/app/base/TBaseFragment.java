/*
 * Fragment base that inflates the layout id a subclass returns from contentViewId, runs
 * AutoInjector on it and keeps the root so findViewById searches only that view. It also reports
 * resume and pause to Umeng and gives subclasses a static five-thread pool, a Handler and a
 * CommonDip.
 */
package com.zenbetra.taste.app.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.umeng.Umeng;
import com.zenbetra.taste.ui.CommonDip;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TBaseFragment extends Fragment implements AutoInjector.ViewFinder {
    /**
     * 线程池
     */
    protected final static ExecutorService executor = Executors.newFixedThreadPool(5);

    View contentView;
    protected final CommonDip mDip = new CommonDip(TApplication.getApp()
            .getResources());
    protected final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        contentView = inflater.inflate(contentViewId(), container, false);
        AutoInjector.inject(this, Fragment.class, this);
        return contentView;
    }

    protected abstract int contentViewId();

    @Override
    public void onResume() {
        super.onResume();
        Umeng.onResumeForFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Umeng.onPauseForFragment(this);
    }

    /**
     * 兼容 Android 23 获取颜色方法。
     */
    public int getColour(int id) {
        // The null argument applies no theme to the color lookup.
        return (Build.VERSION.SDK_INT >= 23) ? getResources().getColor(id, null) : getResources().getColor(id);
    }

    @Override
    public View findViewById(int pResId) {
        // contentView is null until onCreateView runs, so lookups must come after it.
        return contentView.findViewById(pResId);
    }
}
