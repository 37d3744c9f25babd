/*
 * Posts the app's push messages as system notifications and clears them. At most one message every
 * two seconds is shown; the others are dropped. The staticUIAndroid string picks the screen a tap
 * opens: an article or goods detail screen, a web page, or the splash screen by default.
 * objectIDAndroid is packed into that screen's intent extras. All calls share the static
 * lastNotifyTime and use the application context from TApplication.
 */
package com.zenbetra.taste.components.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.SplashActivity;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.exclusive.goods.detail.GoodsDetailActivity;
import com.zenbetra.taste.app.frame.h5.Html5Activity;
import com.zenbetra.taste.app.recommend.detail.SpecialSubjectDetailActivity;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetails;

public class TNotification {

    /**
     * Time in milliseconds of the last notification shown, shared by every caller; it starts at 0,
     * so the first message always passes the throttle.
     */
    public static long lastNotifyTime = 0;

    public static String KEY_SESSIONID = "key_session";
    public static String KEY_FROM_NOTIFY = "key_from_notify";

    public static void notifyMessage(String title, String content, String tickerContent
            , String staticUIAndroid, String objectIDAndroid) {
        // A message arriving within 2000 ms of the last shown one is dropped, not queued. For
        // example, last shown at 10000 and called at 11500 gives 1500, so it is skipped; a call at
        // 12000 passes. Only shown messages move the timestamp, so dropped calls do not extend the
        // window.
        if ((System.currentTimeMillis() - lastNotifyTime) >= 2000) {
            lastNotifyTime = System.currentTimeMillis();
            notifyMessageInner(title, content, tickerContent, staticUIAndroid, objectIDAndroid);
        }
    }

    private static void notifyMessageInner(String title, String content, String tickerContent
            , String staticUIAndroid, String objectIDAndroid) {

        // A null or empty title falls back to the app name, and that same title is later sent as
        // KEY_TITLE for web pages.
        if (TextUtils.isEmpty(title)) {
            title = TApplication.getContext().getString(R.string.app_name);
        }
        Bitmap btm = BitmapFactory.decodeResource(TApplication.getContext().getResources(), R.mipmap.ic_launcher);
        NotificationManager mNotificationManager = (NotificationManager) TApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification once it is tapped, and only the default vibration
        // is requested, with no sound or lights.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(TApplication.getContext())
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(tickerContent)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(btm);

        Intent resultIntent = null;
        // TextUtils.equals accepts null, so a null or unknown staticUIAndroid falls through to the
        // splash screen branch.
        if (TextUtils.equals(staticUIAndroid, "article")) {
            resultIntent = new Intent(TApplication.getContext(), SpecialSubjectDetailActivity.class);
            // Only the id is filled in; the detail screen receives a details wrapper that carries
            // just this article id.
            HDArticle article = new HDArticle();
            article.setId(objectIDAndroid);
            HDArticleDetails details = new HDArticleDetails();
            details.setArticle(article);
            resultIntent.putExtra("articleDetails", details);

        } else if (TextUtils.equals(staticUIAndroid, "goods")) {
            resultIntent = new Intent(TApplication.getContext(), GoodsDetailActivity.class);
            HDGoods goods = new HDGoods();
            // For goods, the object id is stored as the master id inside a goods details wrapper.
            goods.setMasterID(objectIDAndroid);
            HDGoodsDetails details = new HDGoodsDetails();
            details.setGoods(goods);
            resultIntent.putExtra("KEY_EXTRA_GOODS_DETAILS", details);

        } else if (TextUtils.equals(staticUIAndroid, "h5")) {
            resultIntent = new Intent(TApplication.getContext(), Html5Activity.class);
            // For web pages, objectIDAndroid is treated as the URL to load.
            resultIntent.putExtra("KEY_URL", objectIDAndroid);
            resultIntent.putExtra("KEY_TITLE", title);

        } else {
            resultIntent = new Intent(TApplication.getContext(), SplashActivity.class);
        }

        //标记通知触发的Activity
        resultIntent.putExtra(KEY_FROM_NOTIFY, true);
        // setFlags replaces any flags set before it; NEW_TASK lets the chosen activity start from
        // the notification outside an existing task.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One random value in 0 to 999998 serves as both request code and notification id.
        // Distinct request codes keep FLAG_UPDATE_CURRENT from overwriting the extras of another
        // shown notification, and distinct ids keep notifications side by side instead of
        // replacing each other.
        int notifyId = (int) (999999 * Math.random());
        PendingIntent pendingIntent = PendingIntent.getActivity(TApplication.getContext(), notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notifyId, mBuilder.build());
    }

    public static void cancel(String sessionid) {
        NotificationManager mNotificationManager = (NotificationManager) TApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification whose id equals the hash code of the given string.
        mNotificationManager.cancel(sessionid.hashCode());
    }

    public static void cancelAll() {
        NotificationManager mNotificationManager = (NotificationManager) TApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted.
        mNotificationManager.cancelAll();
    }
}
