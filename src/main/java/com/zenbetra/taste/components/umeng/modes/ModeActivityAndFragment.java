/*
 * Reports pages by class simple name and sessions by activity. A plain activity is its own page,
 * so it sends both page and session calls. A fragment-hosting activity sends only session calls
 * and its fragments send the page start and end, so one screen is not counted twice.
 */
package com.zenbetra.taste.components.umeng.modes;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class ModeActivityAndFragment implements Mode {

	@Override
	public void onResumeForActivity(Activity activity) {
		// The page starts before the session resumes and ends before the session pauses, which
		// nests the page span inside the session.
		MobclickAgent.onPageStart(getSimpleName(activity));
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPauseForActivity(Activity activity) {
		MobclickAgent.onPageEnd(getSimpleName(activity));
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onResumeForFragmentActivity(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPauseForFragmentActivity(Activity activity) {
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onResumeForFragment(Fragment fragment) {
		MobclickAgent.onPageStart(getSimpleName(fragment));
	}

	@Override
	public void onPauseForFragment(Fragment fragment) {
		MobclickAgent.onPageEnd(getSimpleName(fragment));
	}

	private String getSimpleName(Object object) {
		// A null argument gives the page name "null". Otherwise a MainActivity instance, for
		// example, gives "MainActivity", and two classes with the same simple name in different
		// packages share one page name.
		return object == null ? "null" : object.getClass().getSimpleName();
	}
}
