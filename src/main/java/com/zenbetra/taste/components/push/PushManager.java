package com.zenbetra.taste.components.push;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts the push client and tells it when the app's screens come and go.
 */
public class PushManager {

    public static void init(Context context) {
        JPushInterface.init(context);
    }

    public static void activityOnResume(Activity activity) {
        JPushInterface.onResume(activity);
    }

    public static void activityOnPause(Activity activity) {
        JPushInterface.onPause(activity);
    }
}
