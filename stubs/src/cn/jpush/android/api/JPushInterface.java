// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface. No push service runs here:
// init and the screen reports do nothing, and the device is never registered, so the
// registration id is empty, as the SDK reports before registration.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {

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
