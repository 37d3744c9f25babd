/*
 * Lifecycle hooks that a tracking strategy implements. Activities that host fragments get separate
 * hooks, so a strategy can let those fragments report pages instead.
 */
package com.zenbetra.taste.components.umeng.modes;

import android.app.Activity;
import android.support.v4.app.Fragment;

public interface Mode {
	public void onResumeForActivity(Activity activity);

	public void onPauseForActivity(Activity activity);

	public void onResumeForFragmentActivity(Activity activity);

	public void onPauseForFragmentActivity(Activity activity);

	public void onResumeForFragment(Fragment fragment);

	public void onPauseForFragment(Fragment fragment);

}
