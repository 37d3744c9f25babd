/*
 * A static facade that forwards activity and fragment lifecycle events to a single analytics Mode,
 * and reads the build's channel name from manifest metadata. The static block turns off the
 * analytics library's automatic activity duration tracking before anything is forwarded. After
 * that, page timing comes only from what the Mode reports.
 */
package com.zenbetra.taste.components.umeng;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.umeng.modes.Mode;
import com.zenbetra.taste.components.umeng.modes.ModeActivityAndFragment;
import com.umeng.analytics.MobclickAgent;

public class Umeng {
	private static final boolean ACTIVITY_DURATION_OPEN = false;

	static {
		MobclickAgent.openActivityDurationTrack(ACTIVITY_DURATION_OPEN);
	}

	/**
	 * Fixed when the class loads. Replacing it with ModeActivity would stop fragment page
	 * tracking, because that class's fragment methods do nothing.
	 */
	private static Mode mode = new ModeActivityAndFragment();

	public static void onResumeForActivity(Activity activity) {
		mode.onResumeForActivity(activity);
	}

	public static void onPauseForActivity(Activity activity) {
		mode.onPauseForActivity(activity);
	}

	public static void onResumeForFragmentActivity(Activity activity) {
		mode.onResumeForFragmentActivity(activity);
	}

	public static void onPauseForFragmentActivity(Activity activity) {
		mode.onPauseForFragmentActivity(activity);
	}

	public static void onResumeForFragment(Fragment fragment) {
		mode.onResumeForFragment(fragment);
	}

	public static void onPauseForFragment(Fragment fragment) {
		mode.onPauseForFragment(fragment);
	}

	public static String getUmengChannel() {
		// Returned unchanged when the package lookup throws. If the metadata has no UMENG_CHANNEL
		// entry, getString returns null instead.
		String msg = "unknow";
		try {
			PackageManager pm = TApplication.getApp().getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					TApplication.getApp().getPackageName(),
					PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return msg;
	}

}
