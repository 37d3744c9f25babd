/*
 * Robolectric tests drive the play-pick screens as a person would: each test builds the main
 * screen with the server's config, taps into search, list rows, article cards or title buttons,
 * and follows each started intent into the next screen with go, which checks the target class
 * before starting it. Every activity started through start is recorded in opened, and close tears
 * them down newest first and clears the signed-in user and token, so no screen or sign-in outlives
 * its test. Views are found by their shown text (find), lifted to their list row (row), and
 * brought into view by scrolling (reveal).
 */
package com.zenbetra.taste;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.exclusive.goods.order.OrderActivity;
import com.zenbetra.taste.app.frame.MapActivity;
import com.zenbetra.taste.app.frame.h5.Html5Activity;
import com.zenbetra.taste.app.frame.login.LoginActivity;
import com.zenbetra.taste.app.frame.video.VideoActivity;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.app.playing.detail.PlayFragmentDetailActivity;
import com.zenbetra.taste.app.playing.list.near.NearAdapter;
import com.zenbetra.taste.app.playing.search.FragmentResultList;
import com.zenbetra.taste.app.playing.search.FragmentSearchActivity;
import com.zenbetra.taste.app.recommend.detail.SpecialArticleDetailActivity;
import com.zenbetra.taste.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play picks: search, the pick detail and what a person does on it (like, share, buy, map, call, video). */
public class PlayPicksTest extends AppTestBase {

    /**
     * Controllers in the order their screens were started. close walks the list backwards, and the
     * like test removes index 0 itself to close its first main screen early.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens this test opened (they hold event-bus registrations) and logs out. */
    @After
    public void close() {
        // Newest first: with main, detail and login opened, login is destroyed, then detail, then
        // main, so a screen never outlives the one it was started from.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        // Clearing the user id and token keeps a sign-in made by signIn or by the login screen
        // from carrying into the next test.
        TApplication.setuId(null);
        TApplication.setToken(null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() brings the activity through create, start and resume. Recording the controller
        // here is what lets close end the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Starts what the activity started last, as next() does, and keeps it for closing. */
    private <T extends Activity> T go(Activity from, Class<T> expected) throws Exception {
        // peek leaves the intent queued while polling. getNextStartedActivity then consumes it, so
        // a later go from the same screen sees the start that follows.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the screen started some other activity than the expected one.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** The main screen in the default city with the server's config, tab 0 (whole city) showing. */
    private MainActivity main() throws Exception {
        ConfigManager.get().getConfigFromServer();
        // The main screen is built only once the server's city map has arrived and holds the code
        // "021".
        waitFor(() -> ConfigManager.get().getCityMap().containsKey("021"));
        // Storing the default city makes every main screen start in the same city, whatever an
        // earlier test chose.
        TSharedPreferences.setCity(RuntimeEnvironment.getApplication(), City.getDefaultCity());
        MainActivity main = start(MainActivity.class, null);
        later(200);
        return main;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The shown text view with this text, or null. */
    private static View find(View v, String text) {
        // Only a shown view with exactly this text counts. The search is depth-first in child
        // order, so the first match in that order wins.
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The ViewGroup check runs on every round, so a leaf view never enters the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The list row (or card) holding the view. */
    private static View row(View v) {
        // Climbs until the direct parent is a RecyclerView, so the view must sit inside one.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Scrolls a list to its end, as a finger would, and lets it settle. */
    private static void scrollToEnd(RecyclerView rv) {
        // Reaching the last item is what makes the search and nearby lists load their next page;
        // the tests then wait for the item count to grow, as from 5 to 7.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        later(3000);
    }

    /** The list row showing the text, scrolling the list down (dy > 0) or up to it. */
    private static View reveal(RecyclerView rv, String text, int dy) throws Exception {
        // Each poll that misses scrolls by dy pixels and waits 100 ms before the next check: 200
        // moves down, -200 moves up.
        waitFor(() -> {
            if (find(rv, text) != null) {
                return true;
            }
            rv.scrollBy(0, dy);
            later(100);
            return false;
        });
        // The lambda's result is not kept, so the view is looked up again once it shows, then
        // lifted to its clickable row.
        return row(find(rv, text));
    }

    /** Taps a pick of the whole-city list (scrolling down to it) and opens its detail. */
    private PlayFragmentDetailActivity open(MainActivity main, String name) throws Exception {
        // The whole-city list is walked down in steps of 200 pixels.
        reveal((RecyclerView) main.findViewById(R.id.recycler_view), name, 200).performClick();
        PlayFragmentDetailActivity detail = go(main, PlayFragmentDetailActivity.class);
        later(100);
        return detail;
    }

    private FragmentSearchActivity search(MainActivity main) throws Exception {
        main.findViewById(R.id.btnCustomTitleRightFirst).performClick();
        FragmentSearchActivity search = go(main, FragmentSearchActivity.class);
        // the person's finger is in the field (the keyboard closes from the focused view)
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.search_condition));
        return search;
    }

    /**
     * Sets the keyword, taps confirm as the person would, then waits 200 ms for the result list.
     */
    private static void type(FragmentSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_condition)).setText(text);
        search.findViewById(R.id.confirm).performClick();
        later(200);
    }

    private static int likeIcon(Activity detail) {
        // The like state is read as the resource id the title's first right button's drawable was
        // created from, so tests compare it with R.drawable ids.
        return shadowOf(((ImageButton) detail.findViewById(R.id.btnCustomTitleRightFirst)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchFromTab0PagesResultsAndOpensAPick() throws Exception {
        // An empty history keeps searches from other tests out of this one.
        TSharedPreferences.setSearchHistoryList(RuntimeEnvironment.getApplication(), new ArrayList<String>());
        FragmentSearchActivity search = search(main());
        type(search, "区"); // every Beijing pick lies in a 区: 7 hits, 5 a page
        RecyclerView rv = (RecyclerView) search.findViewById(R.id.recycler_view);
        // The first page holds 5 hits; scrolling to the end loads the remaining 2, for 7.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 7);

        // The list sits at its end after paging, so the row is sought by scrolling back up.
        View bar = reveal(rv, "三里屯精酿酒吧", -200);
        assertTrue(texts(bar).containsAll(Arrays.asList("三里屯太古里", "人均：¥128.0")));
        bar.performClick();
        PlayFragmentDetailActivity detail = go(search, PlayFragmentDetailActivity.class);
        assertTrue(texts(root(detail)).containsAll(Arrays.asList("三里屯精酿酒吧", "北京市朝阳区三里屯路19号", "立即购买")));
    }

    @Test
    public void searchKeepsTheFiveLatestRejectsABlankKeywordAndSaysWhenNothingIsFound() throws Exception {
        TSharedPreferences.setSearchHistoryList(RuntimeEnvironment.getApplication(), new ArrayList<String>());
        FragmentSearchActivity search = search(main());
        EditText field = (EditText) search.findViewById(R.id.search_condition);

        // A keyword of only spaces leaves confirm disabled; tapped anyway, it puts no result
        // fragment in the frame.
        field.setText("   ");
        assertFalse(search.findViewById(R.id.confirm).isEnabled());
        search.findViewById(R.id.confirm).performClick();
        later(200);
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.frame));

        // Seven searches, 美食 twice. The history reads 美食, 火锅, 公园, 798, 酒吧 after the repeat, which
        // moves 美食 to the front and adds no second entry. 火星 then pushes the oldest, 酒吧, out of
        // the five.
        for (String word : new String[]{"酒吧", "美食", "798", "公园", "火锅", "美食", "火星"}) {
            type(search, word);
        }
        waitFor(() -> texts(root(search)).contains("没有找到你想要的，去看看别的")); // 火星 finds nothing
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentResultList);
        // With the field empty, the five history views are read top to bottom.
        field.setText("");
        List<String> history = new ArrayList<>();
        for (int id : new int[]{R.id.search_history_1, R.id.search_history_2, R.id.search_history_3,
                R.id.search_history_4, R.id.search_history_5}) {
            history.add(((TextView) search.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("火星", "美食", "火锅", "公园", "798"), history); // 酒吧, the oldest, is gone
        // history_4 holds 公园. Tapping it fills the field and moves it to the front: 公园, 火星, 美食,
        // 火锅, 798.
        search.findViewById(R.id.search_history_4).performClick(); // 公园 again, to the front
        assertEquals("公园", field.getText().toString());
        assertEquals(Arrays.asList("公园", "火星", "美食", "火锅", "798"), TSharedPreferences.getSearchHistoryList(search));
    }

    @Test
    public void detailFromNearbySwipesBetweenThePeriodsPicksAndLoadsTheH5Body() throws Exception {
        // A fixed position near Beijing with city code "010" is saved before the main screen is
        // built, so the nearby tab lists from there.
        Location here = new Location("");
        here.setLatitude(39.93);
        here.setLongitude(116.45);
        TSharedPreferences.saveLocation(here, "010");
        MainActivity main = main();
        ((TabLayout) main.findViewById(R.id.custom_bar_tab_layout)).getTabAt(1).select();
        later(500);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.near_recycler_view);
        NearAdapter near = (NearAdapter) rv.getAdapter();
        waitFor(() -> near.dataList.size() > 1);
        // the first period with two picks (lunch has one: then the next period, as on scrolling)
        int first = -1;
        // Looks for two adjacent items that both carry a pick. When the loaded items hold no such
        // pair, the list is scrolled to its end, the test waits for more items, and the search
        // runs again.
        while (first < 0) {
            for (int i = 0; i + 1 < near.dataList.size() && first < 0; i++) {
                if (near.dataList.get(i).fragment != null && near.dataList.get(i + 1).fragment != null) {
                    first = i;
                }
            }
            if (first < 0) {
                int size = near.dataList.size();
                scrollToEnd(rv);
                waitFor(() -> near.dataList.size() > size);
            }
        }
        NearAdapter.ItemData one = near.dataList.get(first), two = near.dataList.get(first + 1);
        rv.scrollToPosition(first);
        later(100);
        // The row is scrolled to first, so its view holder is bound before it is tapped.
        rv.findViewHolderForAdapterPosition(first).itemView.performClick();
        PlayFragmentDetailActivity detail = go(main, PlayFragmentDetailActivity.class);
        later(100);

        // The detail's title is the tag name of the tapped item's period.
        assertEquals(one.tagName, ((TextView) detail.findViewById(R.id.tvCustomTitle)).getText().toString());
        assertTrue(detail.findViewById(R.id.first_note).isShown()); // 左右滑动查看更多, on the first visit
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        later(500);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this is
        // the view of page 1, the second pick.
        View page = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        assertTrue(texts(page).contains(two.fragment.name));

        WebView body = (WebView) page.findViewById(R.id.webView);
        assertNull(shadowOf(body).getLastLoadedUrl()); // the H5 body waits for the first scroll
        page.findViewById(R.id.scrollView).scrollTo(0, 100);
        later(100);
        // The URL is built by UrlManager from the second pick's id.
        assertEquals(UrlManager.getFragmentH5Url(two.fragment.id), shadowOf(body).getLastLoadedUrl());
    }

    @Test
    public void likeAsksForLoginThenLikesAndUnlikesAndTab2Follows() throws Exception {
        // an earlier main screen whose tab 2 was seen, closed as a restart closes it (the process stays)
        ((TabLayout) main().findViewById(R.id.tab_layout)).getTabAt(2).select();
        later(500);
        // Index 0 is the first main screen. Removing it here also keeps close from destroying it a
        // second time.
        opened.remove(0).pause().stop().destroy();

        MainActivity main = main();
        PlayFragmentDetailActivity detail = open(main, "南锣鼓巷炸酱面");
        // Liking while signed out leads to the login screen.
        detail.findViewById(R.id.btnCustomTitleRightFirst).performClick();
        LoginActivity login = go(detail, LoginActivity.class);
        String mobile = "13900003301";
        ((EditText) login.findViewById(R.id.edtPhone)).setText(mobile);
        login.findViewById(R.id.tvGetCode).performClick();
        // The backend records the SMS code it sent to this number; the test reads it from there as
        // the person would from the message.
        waitFor(() -> backend.smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.edtCode)).setText(backend.smsCode(mobile));
        login.findViewById(R.id.tv_login_now).performClick();
        // The login screen finishes itself once the sign-in succeeds.
        waitFor(login::isFinishing);
        // Signing in alone does not like the pick: the icon is still unchecked.
        assertEquals(R.drawable.app_icon_like_white_unchecked, likeIcon(detail));

        detail.findViewById(R.id.btnCustomTitleRightFirst).performClick();
        waitFor(() -> likeIcon(detail) == R.drawable.app_icon_like_checked);
        // Back on the main screen, tab 2 is expected to list the pick just liked.
        detail.finish();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        later(500);
        RecyclerView liked = (RecyclerView) main.findViewById(R.id.me_recycler_view);
        waitFor(() -> find(liked, "南锣鼓巷炸酱面") != null);

        // the liked pick opens from tab 2; unliked there, it leaves the list
        row(find(liked, "南锣鼓巷炸酱面")).performClick();
        PlayFragmentDetailActivity again = go(main, PlayFragmentDetailActivity.class);
        assertEquals(R.drawable.app_icon_like_checked, likeIcon(again));
        again.findViewById(R.id.btnCustomTitleRightFirst).performClick();
        waitFor(() -> likeIcon(again) == R.drawable.app_icon_like_white_unchecked);
        again.finish();
        // Going to tab 0 and back to tab 2 is what the test relies on to see the list without the
        // unliked pick.
        tabs.getTabAt(0).select();
        later(500);
        tabs.getTabAt(2).select();
        later(500);
        waitFor(() -> find(liked, "南锣鼓巷炸酱面") == null);
    }

    @Test
    public void aLikeTheBackendRefusesLeavesThePickUnliked() throws Exception {
        signIn("13900003302");
        JsonObject user = null;
        // Finds the backend's record of the signed-in user by id; if several matched, the last one
        // would win.
        for (JsonElement u : backend.data().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(TApplication.getuId())) {
                user = u.getAsJsonObject();
            }
        }
        // The edit holds the backend's lock, so it cannot interleave with other code synchronized
        // on the same object.
        synchronized (backend) {
            user.remove("token"); // signed out on another phone: this ticket is no longer valid
        }

        PlayFragmentDetailActivity detail = open(main(), "南锣鼓巷炸酱面");
        detail.findViewById(R.id.btnCustomTitleRightFirst).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the icon stays unchecked.
        assertEquals(R.drawable.app_icon_like_white_unchecked, likeIcon(detail));
        // The backend has no like for this user, whether likeFragments is missing or empty.
        assertFalse(user.has("likeFragments") && user.getAsJsonArray("likeFragments").size() > 0);
    }

    @Test
    public void shareToWeChatMomentsComesBackThroughWXEntry() throws Exception {
        PlayFragmentDetailActivity detail = open(main(), "三里屯精酿酒吧");
        detail.findViewById(R.id.btnCustomTitleRightSecond).performClick();
        later(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The share sheet is the latest dialog; its texts are checked in order.
        assertEquals(Arrays.asList("分享给微信好友", "分享到朋友圈", "取消"), texts(dialog.getWindow().getDecorView()));
        find(dialog.getWindow().getDecorView(), "分享到朋友圈").performClick();
        assertFalse(dialog.isShowing());

        // the share runs off the main thread (thumbnail first), then WeChat answers
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // WeChat's answer is started from the application context, so it is read from the
        // application's shadow, not the detail's.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Starting WXEntryActivity with that intent shows the success toast and finishes the
        // screen.
        WXEntryActivity entry = start(WXEntryActivity.class, answer);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void buyOpensTheThirdPartyPageOrTheOrderScreen() throws Exception {
        MainActivity main = main();
        PlayFragmentDetailActivity third = open(main, "798艺术区看展");
        // This pick buys from a third party: the button says 去购买 and opens Html5Activity with the
        // page in KEY_URL.
        assertEquals("去购买", ((TextView) third.findViewById(R.id.buy)).getText().toString());
        third.findViewById(R.id.buy).performClick();
        Html5Activity h5 = go(third, Html5Activity.class);
        assertEquals("http://m.server.example/mob/view_m3", h5.getIntent().getStringExtra("KEY_URL"));
        assertTrue(texts(root(h5)).contains("798艺术区看展"));
        third.finish();

        PlayFragmentDetailActivity own = open(main, "簋街麻辣小龙虾");
        // A pick sold in the app says 立即购买 and opens the order screen with the goods and its
        // price.
        assertEquals("立即购买", ((TextView) own.findViewById(R.id.buy)).getText().toString());
        own.findViewById(R.id.buy).performClick();
        OrderActivity order = go(own, OrderActivity.class);
        assertTrue(texts(root(order)).containsAll(Arrays.asList("麻辣小龙虾四人餐", "￥299/4人")));
    }

    @Test
    public void placeActionsShowTheMapDialAndPlayTheVideo() throws Exception {
        MainActivity main = main();
        PlayFragmentDetailActivity detail = open(main, "三里屯精酿酒吧");
        detail.findViewById(R.id.poi_phone).performClick();
        // The phone row starts a dial intent with a tel: URI, which places no call.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-64000003", dial.getDataString());

        detail.findViewById(R.id.poi_location).performClick();
        MapActivity map = go(detail, MapActivity.class);
        later(500);
        assertEquals("三里屯太古里", ((TextView) map.findViewById(R.id.tvCustomTitle)).getText().toString());
        map.onMapLoaded(); // what the map view calls once its tiles are in (no tiles load here)
        // The map fragment is expected to hold exactly one marker at the place's coordinates, with
        // its address as the snippet.
        List<Marker> markers = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_frame))
                .getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(39.933, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(116.454, markers.get(0).getPosition().longitude, 1e-6);
        assertEquals("北京市朝阳区三里屯路19号", markers.get(0).getSnippet());
        map.findViewById(R.id.tvCustomTitleRight).performClick(); // 导航: the AMap app navigates there
        String navi = shadowOf(map).getNextStartedActivity().getDataString();
        // The URI is the failure message, so a mismatch shows what was started.
        assertTrue(navi, navi.startsWith("androidamap://navi?") && navi.contains("lat=39.933&lon=116.454"));
        detail.finish();

        PlayFragmentDetailActivity show = open(main, "国家大剧院·胡桃夹子");
        // This pick has a video, so its video view is shown.
        assertTrue(show.findViewById(R.id.video).isShown());
        show.findViewById(R.id.video).performClick();
        VideoActivity video = go(show, VideoActivity.class);
        VideoView player = (VideoView) video.findViewById(R.id.video_view);
        assertEquals("http://upload.server.example/video/f4.mp4", shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());
    }

    @Test
    public void goodsAndTenantLinksOfAnArticleOpenTheirPick() throws Exception {
        MainActivity main = main();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        later(500);
        RecyclerView week = (RecyclerView) main.findViewById(R.id.trip_plan_recycler_view);
        reveal(week, "798一日游", 200).performClick();
        Activity article = go(main, SpecialArticleDetailActivity.class);
        waitFor(() -> ((TextView) article.findViewById(R.id.enter_tenant)).length() > 0); // the article is in
        // the article's goods card of a ticket that no pick names (a goods without tenant)
        reveal((RecyclerView) article.findViewById(R.id.recycler_view), "单人通票", 200).performClick();
        PlayFragmentDetailActivity goods = go(article, PlayFragmentDetailActivity.class);
        assertTrue(texts(root(goods)).containsAll(Arrays.asList("798当代艺术联展门票", "798艺术区", "立即购买")));
        article.finish();

        // The list was left further down by the first article, so this one is sought scrolling up.
        reveal(week, "三里屯精酿地图", -200).performClick();
        Activity bar = go(main, SpecialArticleDetailActivity.class);
        waitFor(() -> ((TextView) bar.findViewById(R.id.enter_tenant)).length() > 0);
        reveal((RecyclerView) bar.findViewById(R.id.recycler_view), "三里屯精酿工坊", 200).performClick(); // the tenant's card
        PlayFragmentDetailActivity tenant = go(bar, PlayFragmentDetailActivity.class);
        assertTrue(texts(root(tenant)).containsAll(Arrays.asList("三里屯精酿酒吧", "三里屯太古里")));
    }
}
