/*
 * Tracks analytics at activity level only. Fragment-hosting activities are handled like plain
 * activities, and fragment resume and pause do nothing, so no page start or end is ever reported.
 */
package com.zenbetra.taste.components.umeng.modes;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class ModeActivity implements Mode {

	@Override
	public void onResumeForActivity(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPauseForActivity(Activity activity) {
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onResumeForFragmentActivity(Activity activity) {
		this.onResumeForActivity(activity);
	}

	@Override
	public void onPauseForFragmentActivity(Activity activity) {
		this.onPauseForActivity(activity);
	}

	@Override
	public void onResumeForFragment(Fragment fragment) {
	}

	@Override
	public void onPauseForFragment(Fragment fragment) {
	}

}
