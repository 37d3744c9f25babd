/*
 * Exercises the message center, its five lists (feed, follow, system notice, comment and like) and
 * pushed messages, under Robolectric against the test backend's JSON data. List tests sign in,
 * open the center or a list activity, wait for the first page and read the rows' texts. Each row
 * click is checked by the intent it starts. Push tests send the broadcast the push service sends,
 * run the main looper, then read the posted notifications and their content intents. Some tests
 * remove what they add to the backend in finally blocks.
 */
package com.zenbetra.taste;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.SplashActivity;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.exclusive.goods.detail.GoodsDetailActivity;
import com.zenbetra.taste.app.frame.h5.Html5Activity;
import com.zenbetra.taste.app.frame.login.LoginActivity;
import com.zenbetra.taste.app.message.CommentMsgActivity;
import com.zenbetra.taste.app.message.FeedActivity;
import com.zenbetra.taste.app.message.FollowMsgActivity;
import com.zenbetra.taste.app.message.LikeMsgActivity;
import com.zenbetra.taste.app.message.MessageCenterActivity;
import com.zenbetra.taste.app.message.SystemNoticeActivity;
import com.zenbetra.taste.app.recommend.detail.SpecialArticleDetailActivity;
import com.zenbetra.taste.app.user.profile.UserProfileActivity;
import com.zenbetra.taste.components.push.TNotification;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetails;
import com.zenbetra.taste.components.rpc.http.model.HDUser;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message center, its five lists, and pushed messages. */
public class MessagesTest extends AppTestBase {

    static RecyclerView list(Activity a) {
        // All the list activities share this id for their list.
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    /** Waits for the list's first page (rows or the empty state) and gives its rows' texts. */
    static List<String> rows(final Activity a) throws Exception {
        // Waits briefly, then polls until the adapter has items and a row is laid out. An empty
        // list still passes, since its empty-state row counts.
        later(200);
        waitFor(() -> list(a).getAdapter().getItemCount() > 0 && list(a).getChildCount() > 0);
        return texts(list(a));
    }

    /** Clicks the view with the id in the list's first row (the row itself for 0). */
    private static void clickRow(Activity a, int id) {
        // Only the first laid-out row; an id missing from it gives null and a
        // NullPointerException.
        View row = list(a).getChildAt(0);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Starts what the activity started last and keeps its controller, to pause and resume it. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // Takes the next started intent off the recorded list, so a later call sees the one after
        // it. Building with that intent gives the new activity the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static String text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        // A hidden count reads as empty, so tests can compare against "" when the view is hidden.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /** Opens a list from the center by its row and waits for its first page. */
    private static <T extends Activity> T read(Activity center, int row, Class<T> list) throws Exception {
        click(center, row);
        T a = next(center, list);
        rows(a);
        return a;
    }

    @Test
    public void messageCenterFromTabTwoCountsAndClearsWhatWasRead() throws Exception {
        unread("u1");
        signIn("13800000001");
        final MainActivity main = meTab();
        // The me tab's red point shows while u1 has unread messages.
        waitFor(() -> shown(main, R.id.message_red_point));

        click(main, R.id.messageLayout);
        // Kept as a controller so the center can be paused and resumed to refresh its counts.
        ActivityController<MessageCenterActivity> c = open(main, MessageCenterActivity.class);
        final MessageCenterActivity center = c.get();
        waitFor(() -> shown(center, R.id.follow_count));
        // No feed count shows for u1.
        assertEquals("", text(center, R.id.feed_count));
        assertEquals("1", text(center, R.id.follow_count)); // other tests may add likes and comments
        assertTrue(shown(center, R.id.system_notice_count) && shown(center, R.id.comment_count)
                && shown(center, R.id.like_count));

        read(center, R.id.follow_layout, FollowMsgActivity.class);
        // After the follow list is read, a pause and resume refreshes the center. Only the follow
        // count clears, and the red point stays while other lists are unread.
        c.pause().resume();
        waitFor(() -> !shown(center, R.id.follow_count));
        assertTrue(shown(center, R.id.like_count) && shown(main, R.id.message_red_point));

        read(center, R.id.system_notice_layout, SystemNoticeActivity.class);
        read(center, R.id.comment_layout, CommentMsgActivity.class);
        read(center, R.id.like_layout, LikeMsgActivity.class);
        c.pause().resume();
        // Once the remaining three lists are read, the red point clears and no count remains.
        waitFor(() -> !shown(main, R.id.message_red_point));
        assertEquals("", text(center, R.id.like_count) + text(center, R.id.system_notice_count)
                + text(center, R.id.comment_count));
    }

    @Test
    public void listsShowTheirNotificationsAndOpenWhatTheyName() throws Exception {
        signIn("13800000001");
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();

        SystemNoticeActivity sys = read(center, R.id.system_notice_layout, SystemNoticeActivity.class);
        assertTrue(rows(sys).contains("欢迎来到尝鲜"));
        clickRow(sys, 0);
        // A system notice row opens the web screen with its URL.
        assertEquals("http://m.server.example/mob/help", next(sys, Html5Activity.class).getIntent().getStringExtra("KEY_URL"));

        CommentMsgActivity comments = read(center, R.id.comment_layout, CommentMsgActivity.class);
        assertTrue(rows(comments).containsAll(Arrays.asList("小南", "周五去了，人真多！", "三里屯精酿地图")));
        clickRow(comments, R.id.article_layout);
        next(comments, SpecialArticleDetailActivity.class);

        FollowMsgActivity follows = read(center, R.id.follow_layout, FollowMsgActivity.class);
        assertTrue(rows(follows).contains("小南"));
        clickRow(follows, 0);
        Intent profile = shadowOf(follows).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // A follow row opens the follower's profile, passing user u2.
        assertEquals("u2", ((HDUser) profile.getParcelableExtra("user")).getId());

        LikeMsgActivity likes = read(center, R.id.like_layout, LikeMsgActivity.class);
        assertTrue(rows(likes).containsAll(Arrays.asList("小南", "赞了你的文章", "三里屯精酿地图")));
        clickRow(likes, R.id.article_layout);
        next(likes, SpecialArticleDetailActivity.class);

        // The feed is read as the second user, whose feed shows a post under the first user's
        // name.
        TApplication.quit(false);
        signIn("13800000002");
        FeedActivity feed = read(center, R.id.feed_layout, FeedActivity.class);
        assertTrue(rows(feed).containsAll(Arrays.asList("北京吃货 新发布了:", "三里屯精酿地图")));
        clickRow(feed, R.id.article_layout);
        next(feed, SpecialArticleDetailActivity.class);
    }

    @Test
    public void aCommentNoticeWhoseAnsweredCommentIsGoneShowsTheComment() throws Exception {
        // A reply r9 answering r8, which is absent from the replies, and a reply notice to u1
        // pointing at r9.
        JsonObject reply = JsonParser.parseString("{\"id\": \"r9\", \"articleID\": \"a1\", \"userID\": \"u2\", "
                + "\"content\": \"楼上说得对\", \"replyID\": \"r8\", \"createTime\": 1768320000000, \"status\": \"normal\"}").getAsJsonObject();
        JsonObject notice = JsonParser.parseString("{\"id\": \"n9\", \"userID\": \"u1\", \"kind\": \"reply\", \"title\": \"小南评论了你的文章\", "
                + "\"followedID\": \"u2\", \"articleID\": \"a1\", \"replyID\": \"r9\", \"createTime\": 1768320000000, \"read\": false}").getAsJsonObject();
        backend.data().getAsJsonArray("replies").add(reply); // r8, which it answers, was deleted
        backend.data().getAsJsonArray("notifies").add(notice);
        try {
            signIn("13800000001");
            MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
            CommentMsgActivity comments = read(center, R.id.comment_layout, CommentMsgActivity.class);
            // The row shows the reply's own text even though the comment it answers is gone.
            assertTrue(rows(comments).contains("楼上说得对"));
        } finally {
            backend.data().getAsJsonArray("replies").remove(reply);
            backend.data().getAsJsonArray("notifies").remove(notice);
        }
    }

    /** What JPush's service does with a custom message: its broadcast to the app. */
    private static Intent push(String title, String message, String extras) {
        TNotification.lastNotifyTime = 0; // the last push (of this or an earlier test) is long past
        return pushNow(title, message, extras);
    }

    /**
     * Clears earlier notifications so receive returns only what this push posts; null means the
     * push was dropped.
     */
    private static Intent pushNow(String title, String message, String extras) {
        NotificationManager nm = (NotificationManager) TApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        List<Notification> shown = receive(title, message, extras);
        if (shown.isEmpty()) {
            return null;
        }
        // The content text is the message; the returned intent is the one the notification's
        // PendingIntent would start.
        assertEquals(message, shadowOf(shown.get(0)).getContentText().toString());
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    private static List<Notification> receive(String title, String message, String extras) {
        // Addressed to the app's package and category, as the push service broadcasts it.
        TApplication.getContext().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory("com.zenbetra.taste").setPackage("com.zenbetra.taste")
                .putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Running the main looper delivers the broadcast to the app's receiver before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) TApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void anOlderNotificationStillOpensItsOwnGoods() throws Exception {
        push("", "精酿套餐开售", "{\"staticUIAndroid\":\"goods\",\"objectIDAndroid\":\"m1\"}");
        // Reset again so the second push is not dropped as too soon; receive, unlike pushNow,
        // keeps the first notification.
        TNotification.lastNotifyTime = 0;
        List<Notification> shown = receive("", "新品上架", "{\"staticUIAndroid\":\"goods\",\"objectIDAndroid\":\"m2\"}");
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            HDGoodsDetails goods = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra(GoodsDetailActivity.KEY_EXTRA_GOODS_DETAILS);
            // Each notification's intent carries its own goods id, matched by its text, so the
            // second push does not replace the first one's intent.
            assertEquals(shadowOf(n).getContentText().toString().equals("新品上架") ? "m2" : "m1", goods.getGoods().getMasterID());
        }
    }

    @Test
    public void pushTypeChoosesTheScreenAndASecondPushWithinTwoSecondsIsDropped() throws Exception {
        Intent goods = push("", "精酿套餐开售", "{\"staticUIAndroid\":\"goods\",\"objectIDAndroid\":\"m1\"}");
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("m1", ((HDGoodsDetails) goods.getParcelableExtra(GoodsDetailActivity.KEY_EXTRA_GOODS_DETAILS))
                .getGoods().getMasterID());
        // Sent right after with no reset, within the two-second window, so nothing is posted and
        // pushNow gives null.
        assertNull(pushNow("", "太快了", "{}"));

        Intent h5 = push("活动", "周末市集", "{\"staticUIAndroid\":\"h5\",\"objectIDAndroid\":\"http://m.server.example/mob/help\"}");
        assertEquals(Html5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals("http://m.server.example/mob/help", h5.getStringExtra("KEY_URL"));

        Intent other = push("", "好久不见", "{}");
        // Extras without a type open the splash screen, flagged as coming from a notification.
        assertEquals(SplashActivity.class.getName(), other.getComponent().getClassName());
        assertTrue(other.getBooleanExtra(TNotification.KEY_FROM_NOTIFY, false));
    }

    @Test
    public void aListIsEmptyOrLoadsItsNextPageAtTheEndAndThenHasNoMore() throws Exception {
        signIn("13900000077");
        // The new notices are added while holding the backend's lock.
        synchronized (backend) {
            for (int i = 0; i < 6; i++) { // six followers: one more than a page
                JsonObject n = new JsonObject();
                n.addProperty("id", "nf" + i);
                n.addProperty("userID", TApplication.getuId());
                n.addProperty("kind", "fans");
                // Five from u2 and a sixth from u3. Times count down from one base by i, so u3's
                // notice is the oldest and falls on page 2.
                n.addProperty("followedID", i < 5 ? "u2" : "u3");
                n.addProperty("createTime", 1768000000000L - i);
                n.addProperty("read", false);
                backend.data().getAsJsonArray("notifies").add(n);
            }
        }
        LikeMsgActivity likes = Robolectric.buildActivity(LikeMsgActivity.class).setup().get();
        // This user has no likes, so the list shows the empty-state row.
        assertTrue(rows(likes).contains("暂无新消息"));
        final FollowMsgActivity follows = Robolectric.buildActivity(FollowMsgActivity.class).setup().get();
        rows(follows);
        final RecyclerView list = list(follows);
        // The first page holds five rows, one page.
        assertEquals(5, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(4);
        later(1000);
        // Scrolling to the last row loads page 2 with the sixth notice.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        list.scrollToPosition(0);
        later(100);
        list.smoothScrollToPosition(5);
        later(1000);
        // After scrolling back and down again, the row from u3 and the no-more footer are shown.
        assertTrue(texts(list).contains("周末小助手"));
        assertTrue(texts(follows.getWindow().getDecorView()).contains(follows.getString(R.string.no_more_data)));
    }

    @Test
    public void aLoginEndedElsewhereLogsOutFromTheCenterAndAsksForLogin() throws Exception {
        signIn("13900000078");
        synchronized (backend) {
            for (JsonElement u : backend.data().getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("id").getAsString().equals(TApplication.getuId())) {
                    // Gives the user a different token in the backend, so the token the app holds
                    // no longer matches.
                    u.getAsJsonObject().addProperty("token", "issued-to-another-phone");
                }
            }
        }
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Opening the center calls the backend with the old token; the app then logs out, clearing
        // the user id, and starts the login screen.
        waitFor(() -> TApplication.getuId() == null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // No follow count shows after the logout.
        assertEquals("", text(center, R.id.follow_count));
    }
}
