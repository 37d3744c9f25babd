// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface. No push service runs here:
// init and the screen reports do nothing, and the device is never registered, so the
// registration id is empty, as the SDK reports before registration. A pushed custom message comes
// as the SDK's broadcast: ACTION_MESSAGE_RECEIVED with these extras (title, message, extras JSON).
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
