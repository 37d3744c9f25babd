/*
 * Activity base like TBaseActivity but reporting resume and pause through Umeng's
 * fragment-activity calls, with its own CommonDip from the application's resources.
 */
package com.zenbetra.taste.app.base;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.umeng.Umeng;
import com.zenbetra.taste.ui.CommonDip;

public class TBaseFragmentActivity extends ChasingBaseActivity {
    protected final CommonDip mDip = new CommonDip(TApplication.getApp()
            .getResources());

    @Override
    public void onResume() {
        super.onResume();
        Umeng.onResumeForFragmentActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Umeng.onPauseForFragmentActivity(this);
    }
}
