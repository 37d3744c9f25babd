package com.zenbetra.taste.components.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * Declared in the manifest for JPush's custom messages: shows each through TNotification, whose
     * notification opens what the message's extras name (staticUIAndroid and objectIDAndroid).
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ui = null, id = null;
            try {
                JSONObject extra = new JSONObject(String.valueOf(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
                ui = extra.optString("staticUIAndroid", null);
                id = extra.optString("objectIDAndroid", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            TNotification.notifyMessage(intent.getStringExtra(JPushInterface.EXTRA_TITLE), message, message, ui, id);
        }
    }
}
