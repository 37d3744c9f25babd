/*
 * Robolectric tests that drive the article screens through the real activities against the test
 * backend. weekTab() starts the app on tab 1, and open() clicks a title and returns the new screen
 * once its loading layout is gone. The tests then look up visible texts with find() and tap them
 * with click(). Several tests change backend.data() in place: one puts the old value back in a
 * finally block, and another adds replies that only its own article reads. Tests marked TALL rely
 * on the tall screen so that rows far down are laid out and can be found.
 */
package com.zenbetra.taste;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.exclusive.goods.GoodsListActivity;
import com.zenbetra.taste.app.frame.MapActivity;
import com.zenbetra.taste.app.frame.h5.Html5Activity;
import com.zenbetra.taste.app.frame.login.LoginActivity;
import com.zenbetra.taste.app.playing.detail.PlayFragmentDetailActivity;
import com.zenbetra.taste.app.recommend.collections.article.ArticleListActivity;
import com.zenbetra.taste.app.recommend.detail.SpecialArticleDetailActivity;
import com.zenbetra.taste.app.recommend.detail.SpecialSubjectDetailActivity;
import com.zenbetra.taste.components.push.TNotification;
import com.zenbetra.taste.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Articles: opening them by type, the native and subject screens, comments, and the list of all guides. */
public class ArticlesTest extends AppTestBase {
    /** A tall screen lays out every row of an article. */
    static final String TALL = "h4000dp";

    /** From the launcher through the splash to the main screen, then tab 1 with its articles. */
    static MainActivity weekTab() throws Exception {
        // launch() yields the screen that follows the splash; the cast throws ClassCastException
        // if that screen is not MainActivity.
        Activity screen = launch();
        final MainActivity main = (MainActivity) screen;
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the tab loads its list asynchronously, so the wait for one known title makes
        // sure the rows exist before any test clicks them.
        waitFor(() -> find(main, "三里屯精酿地图") != null);
        return main;
    }

    /**
     * Depth-first search for a visible TextView whose whole text equals the given string,
     * returning the first match in child order or null. A group that is not VISIBLE is never
     * descended into, so texts inside hidden groups never match.
     */
    static TextView find(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Searching from the window's decor view covers the title bar as well as the content.
     */
    static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** Clicks the row or button that shows the text. */
    static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    static void click(Dialog d, String text) {
        click(d.getWindow().getDecorView(), text);
    }

    /**
     * Rows usually take the click on a container rather than on the text, so this climbs from the
     * matching text to its first clickable ancestor; a text that is not shown makes find() return
     * null and the loop throw.
     */
    static void click(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Throws if the id is absent from the screen or is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Linear search of the backend's users for the id TApplication.getuId() returns; null when no
     * record matches.
     */
    static JsonObject user() {
        for (com.google.gson.JsonElement u : backend.data().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(TApplication.getuId())) return u.getAsJsonObject();
        }
        return null;
    }

    /** As on a phone where the app's process was not running: no main screen lives. */
    static void noMainScreen() throws Exception {
        // Sets MainActivity's static field named instance to null; setAccessible lets the write
        // succeed whatever the field's access modifier.
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The wait needs the started screen to have a loading_layout view; the returned screen has
     * finished loading its content.
     */
    static <T extends Activity> T open(Activity from, String title, Class<T> screen) throws Exception {
        click(from, title);
        final T a = next(from, screen);
        waitFor(() -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return a;
    }

    @Test
    @Config(qualifiers = TALL)
    public void articleOpensByItsType() throws Exception {
        // Three titles of the same tab open three different screens: a native article, a subject
        // article and a web page.
        MainActivity main = weekTab();
        SpecialArticleDetailActivity normal = open(main, "三里屯精酿地图", SpecialArticleDetailActivity.class);
        assertNotNull(find(normal, "小贴士"));
        SpecialSubjectDetailActivity subject = open(main, "簋街夜宵指南", SpecialSubjectDetailActivity.class);
        assertNotNull(find(subject, "排队是常态，但值得。"));
        // The web page is taken with click() and next() instead of open(), so no loading layout is
        // awaited. Its URL reaches it as the KEY_URL extra.
        click(main, "冬日胡同散步");
        Html5Activity h5 = next(main, Html5Activity.class);
        assertEquals("http://m.articles.example/mob/article/viewh5_a4", h5.getIntent().getStringExtra(Html5Activity.KEY_URL));
    }

    @Test
    @Config(qualifiers = TALL)
    public void readNativeArticle() throws Exception {
        MainActivity main = weekTab();
        final SpecialArticleDetailActivity a = open(main, "三里屯精酿地图", SpecialArticleDetailActivity.class);
        for (String s : new String[]{"六家酒吧，一晚喝遍", "北京吃货", "从太古里出发", "三里屯精酿工坊", "北京市朝阳区三里屯路19号",
                "任选四杯精酿加小食拼盘", "小贴士", "周五晚上人多，建议提前订位。"}) {
            assertNotNull(s, find(a, s));
        }
        // The first paragraph holds exactly one AbsoluteSizeSpan, covering characters 0 to 4. Its
        // size is 18 dp in pixels, rounded by adding 0.5 and truncating: at density 1.5 that is 18
        // × 1.5 + 0.5 = 27.5, which truncates to 27.
        Spanned first = (Spanned) find(a, "夜幕降临，三里屯的酒吧一家挨着一家。").getText();
        AbsoluteSizeSpan[] sizes = first.getSpans(0, first.length(), AbsoluteSizeSpan.class);
        assertEquals(1, sizes.length);
        assertEquals(0, first.getSpanStart(sizes[0]));
        assertEquals(4, first.getSpanEnd(sizes[0]));
        assertEquals((int) (18 * a.getResources().getDisplayMetrics().density + 0.5f), sizes[0].getSize());

        // The map button's intent carries the latitude as a double extra; the phone button's
        // intent carries a tel: URI as its data.
        click(a, "地图");
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(39.933, map.getDoubleExtra("lat", 0), 1e-9);
        click(a, "电话");
        assertEquals("tel:010-64000003", shadowOf(a).getNextStartedActivity().getData().toString());

        // The coupon packet and the like button ask for a login first.
        click(a, "领取");
        // The first tap opens login. After signIn(), the same tap claims the packet and the user's
        // receivedArticles in the backend gains one entry.
        next(a, LoginActivity.class);
        signIn("13700000401");
        click(a, "领取");
        waitFor(() -> find(a, "已领取") != null);
        assertEquals(1, user().getAsJsonArray("receivedArticles").size());
        // A second, freshly opened copy of the same article also shows the claimed state.
        assertNotNull(find(open(main, "三里屯精酿地图", SpecialArticleDetailActivity.class), "已领取"));
        // The like count starts at 1. One tap raises it to 2, a second tap brings it back to 1,
        // and the user's likeArticles array ends empty.
        assertEquals("1", text(a, R.id.like_num));
        a.findViewById(R.id.like).performClick();
        waitFor(() -> text(a, R.id.like_num).equals("2"));
        a.findViewById(R.id.like).performClick();
        waitFor(() -> text(a, R.id.like_num).equals("1"));
        assertEquals(0, user().getAsJsonArray("likeArticles").size());
    }

    @Test
    @Config(qualifiers = TALL)
    public void descriptionShowsWithoutTitle() throws Exception {
        // If a5 is absent from the data, a5 stays null and the next line throws.
        JsonObject a5 = null;
        for (com.google.gson.JsonElement e : backend.data().getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("id").getAsString().equals("a5")) a5 = e.getAsJsonObject();
        }
        // With an empty title, the row and the detail screen both show the text the test looks
        // for. The finally block restores the title so that later tests see the data unchanged.
        a5.addProperty("title", "");
        try {
            MainActivity main = weekTab();
            SpecialArticleDetailActivity a = open(main, "炸酱面和豆汁", SpecialArticleDetailActivity.class);
            assertNotNull(find(a, "炸酱面和豆汁"));
        } finally {
            a5.addProperty("title", "南锣鼓巷吃什么");
        }
    }

    @Test
    @Config(qualifiers = TALL)
    public void commentReplyAndDelete() throws Exception {
        signIn("13700000402");
        MainActivity main = weekTab();
        final SpecialArticleDetailActivity a = open(main, "三里屯精酿地图", SpecialArticleDetailActivity.class);
        waitFor(() -> find(a, "周五去了，人真多！") != null);
        // n is the count shown before any change. Each send adds one and the delete takes one
        // away, so the expected counts are n+1, n+2 and then n+1 again.
        final int n = Integer.parseInt(text(a, R.id.comment_number));

        a.findViewById(R.id.comment).performClick();
        final EditText edit = (EditText) a.findViewById(R.id.reply_edit_text);
        // With an empty box the send button is disabled.
        assertFalse(a.findViewById(R.id.send_reply).isEnabled());
        edit.setText("去过，很棒");
        a.findViewById(R.id.send_reply).performClick();
        // The box holds the same text until the send succeeds and clears it.
        waitFor(() -> edit.length() == 0 && find(a, "去过，很棒") != null);
        assertEquals(String.valueOf(n + 1), text(a, R.id.comment_number));
        assertNotNull(find(a, "共" + (n + 1) + "条评论"));

        // A tap on someone else's comment answers it; only the prefix leaves nothing to send.
        click(a, "周五去了，人真多！");
        // Tapping another user's comment fills the box with a reply prefix naming them. Once
        // posted, the reply shows the prefix in a slightly different form, with a space after its
        // first word.
        assertEquals("回复小南：", edit.getText().toString());
        assertFalse(a.findViewById(R.id.send_reply).isEnabled());
        edit.append("同感");
        a.findViewById(R.id.send_reply).performClick();
        waitFor(() -> find(a, "回复 小南：同感") != null);
        assertEquals(String.valueOf(n + 2), text(a, R.id.comment_number));

        // The long click is taken by an ancestor of the own comment's text. It opens a dialog
        // whose neutral button (button3) deletes the comment.
        View mine = find(a, "去过，很棒");
        while (!mine.isLongClickable()) mine = (View) mine.getParent();
        mine.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        waitFor(() -> find(a, "去过，很棒") == null);
        assertEquals(String.valueOf(n + 1), text(a, R.id.comment_number));
        assertNotNull(find(a, "共" + (n + 1) + "条评论"));
    }

    @Test
    public void commentsPageIn() throws Exception {
        // Adds twelve replies to article a5, with createTime rising with i, so pg12 is the newest
        // and pg1 the oldest.
        for (int i = 1; i <= 12; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("id", "pg" + i);
            r.addProperty("articleID", "a5");
            r.addProperty("userID", "u2");
            r.addProperty("content", "第" + i + "条");
            r.addProperty("createTime", 1768000000000L + i);
            r.addProperty("status", "normal");
            backend.data().getAsJsonArray("replies").add(r);
        }
        MainActivity main = weekTab();
        ((RecyclerView) main.findViewById(R.id.trip_plan_recycler_view)).scrollToPosition(5);
        later(100);
        final SpecialArticleDetailActivity a = open(main, "南锣鼓巷吃什么", SpecialArticleDetailActivity.class);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The first page reaches the third added reply but not the second; the rest come in only
        // after the list is scrolled to its end.
        waitFor(() -> rows(list).toString().contains("|第3条"));
        assertFalse(rows(list).toString().contains("|第2条"));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // The leading '|' and the trailing character keep this from matching the twelfth or
        // eleventh reply, because those texts continue with another digit after the 1. The last
        // row then becomes the footer text.
        waitFor(() -> rows(list).toString().contains("|第1条"));
        assertEquals("没有更多了", rows(list).get(list.getAdapter().getItemCount() - 1));
    }

    /** The texts of each row, bound by the list's adapter. */
    @SuppressWarnings("unchecked")
    static java.util.List<String> rows(RecyclerView list) {
        // Binds every position into a fresh view holder instead of reading the attached children,
        // so rows scrolled off screen are included. The texts of each row are joined with '|'.
        RecyclerView.Adapter a = list.getAdapter();
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(String.join("|", texts(h.itemView)));
        }
        return out;
    }

    @Test
    @Config(qualifiers = TALL)
    public void enterButton() throws Exception {
        MainActivity main = weekTab();
        final SpecialArticleDetailActivity one = open(main, "三里屯精酿地图", SpecialArticleDetailActivity.class);
        one.findViewById(R.id.enter_tenant).performClick();
        // The click starts the next screen asynchronously, so the test waits until one is queued
        // before next() takes it.
        waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
        PlayFragmentDetailActivity goods = next(one, PlayFragmentDetailActivity.class);
        assertNotNull(find(goods, "三里屯精酿酒吧"));

        SpecialArticleDetailActivity several = open(main, "798一日游", SpecialArticleDetailActivity.class);
        several.findViewById(R.id.enter_tenant).performClick();
        assertEquals(2, next(several, GoodsListActivity.class).getIntent().getParcelableArrayListExtra("goodses").size());

        final SpecialArticleDetailActivity tenant = open(main, "南锣鼓巷吃什么", SpecialArticleDetailActivity.class);
        assertEquals("进店看看", text(tenant, R.id.enter_tenant));
        tenant.findViewById(R.id.enter_tenant).performClick();
        waitFor(() -> shadowOf(tenant).peekNextStartedActivity() != null);
        assertNotNull(find(next(tenant, PlayFragmentDetailActivity.class), "簋街麻辣小龙虾"));
    }

    @Test
    @Config(qualifiers = TALL)
    public void readSubjectArticle() throws Exception {
        MainActivity main = weekTab();
        final SpecialSubjectDetailActivity a = open(main, "簋街夜宵指南", SpecialSubjectDetailActivity.class);
        // A goods row and a shop row of the subject article each open a detail screen.
        assertNotNull(find(a, "￥299/4人"));
        click(a, "麻辣小龙虾四人餐");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        next(a, PlayFragmentDetailActivity.class);
        click(a, "簋街胡大饭馆");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        next(a, PlayFragmentDetailActivity.class);

        signIn("13700000403");
        // With a user signed in, the first right title button records a like, and the backend user
        // then has likeArticles. The second button opens the share dialog.
        a.findViewById(R.id.btnCustomTitleRightFirst).performClick();
        waitFor(() -> user().has("likeArticles"));
        a.findViewById(R.id.btnCustomTitleRightSecond).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        click(share, "分享给微信好友");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(WXEntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = TALL)
    public void subjectFromNotificationLeadsToMain() throws Exception {
        // With no main screen alive, a subject screen rebuilt from the notification's content
        // intent starts MainActivity when it is finished.
        noMainScreen();
        TNotification.lastNotifyTime = 0; // no other notification came just before
        TNotification.notifyMessage("尝鲜", "新文章", "新文章", "article", "a2");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Takes the most recently posted notification and rebuilds the activity from the intent
        // saved in its PendingIntent.
        Notification n = all.get(all.size() - 1);
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        final SpecialSubjectDetailActivity a = Robolectric.buildActivity(SpecialSubjectDetailActivity.class, intent).setup().get();
        waitFor(() -> find(a, "排队是常态，但值得。") != null);
        a.finish();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allGuidesPaged() throws Exception {
        MainActivity main = weekTab();
        TActivityNavigation.startArticleListActivity(main);
        final ArticleListActivity list = next(main, ArticleListActivity.class);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        // The list shows 5 guides at first. Scrolling to the fifth loads a sixth, even after a
        // detail screen has been opened from the list in between.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        open(list, "簋街夜宵指南", SpecialSubjectDetailActivity.class);
        rows.smoothScrollToPosition(4);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        rows.smoothScrollToPosition(5);
        // later(1000) gives the scroll time to lay out the sixth row before its title is searched
        // for.
        later(1000);
        assertNotNull(find(list, "奥森骑行路线"));
    }
}
