/*
 * Standard activity base that adds Umeng resume and pause calls on top of ChasingBaseActivity's
 * lifecycle work, plus a CommonDip built from the application's resources.
 */
package com.zenbetra.taste.app.base;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.umeng.Umeng;
import com.zenbetra.taste.ui.CommonDip;

public class TBaseActivity extends ChasingBaseActivity {
    protected final CommonDip mDip = new CommonDip(TApplication.getApp()
            .getResources());

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super, so PushManager is notified before Umeng.
        Umeng.onResumeForActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Umeng.onPauseForActivity(this);
    }

    /**
     * Marked deprecated, yet it returns the support manager unchanged.
     */
    @Deprecated
    @Override
    public FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    @NonNull
    @Override
    @Deprecated
    public android.app.FragmentManager getFragmentManager() {
        return super.getFragmentManager();
    }

}
