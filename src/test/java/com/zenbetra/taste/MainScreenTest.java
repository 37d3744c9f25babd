/*
 * Drives MainActivity under Robolectric against the test backend. It checks the whole-city,
 * nearby, weekend and me content, the title bar on each tab, the double Back to exit and the
 * change of city. Every test opens the screen through openMain, which resets the process state,
 * can set a location fix, waits for the server config and stores the default city before it builds
 * the activity. close tears that activity down and logs out after each test. Helpers find views by
 * id name, read the adapters' dataList rows into tag and name lists, and simulate scrolling and
 * pulling. Tests that change the shared backend data restore it in finally blocks.
 */
package com.zenbetra.taste;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.frame.city.CityListActivity;
import com.zenbetra.taste.app.frame.login.LoginActivity;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.app.playing.list.near.NearAdapter;
import com.zenbetra.taste.app.playing.list.wholecity.WholeCityAdapter;
import com.zenbetra.taste.app.playing.search.FragmentSearchActivity;
import com.zenbetra.taste.components.rpc.http.model.HDNearPage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's three tabs, its title bar, Back and the change of city. */
public class MainScreenTest extends AppTestBase {
    /**
     * Stays null when a test fails before openMain builds the activity, which is why close checks
     * it before tearing down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Opens with the fix in Beijing, the case most tests need.
     */
    private void openMain() throws Exception {
        openMain(true);
    }

    /** The main screen in Beijing (located there, or with no fix), with the server's config loaded. */
    private void openMain(boolean located) throws Exception {
        // The process state is reset first, so the fix, config and city set below all land on the
        // fresh state.
        AppStartTest.newProcess();
        if (located) {
            // Coordinates with city code 010; skipping this call leaves the app with no fix, the
            // case openMain(false) exercises.
            AppStartTest.locate(39.93, 116.45, "010");
        }
        // The wait after this call shows the config arrives later. The test polls until the city
        // map holds 021, the city changeCity switches to, and builds the activity only after that
        // so it reads a loaded config.
        ConfigManager.get().getConfigFromServer();
        waitFor(() -> ConfigManager.get().getCityMap().containsKey("021"));
        // Stored before the activity is built so the screen opens on it; titleBarFollowsTheTab
        // expects its name on the left of the title bar.
        TSharedPreferences.setCity(RuntimeEnvironment.getApplication(), City.getDefaultCity());
        // setup runs create, start, resume and visible, so the views exist when tests look them
        // up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void close() throws Exception {
        // Null when the test failed before openMain built the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TApplication.setuId(null); // logged out, as a new process with no stored login
        TApplication.setToken(null);
        AppStartTest.leave();
    }

    private View view(String idName) {
        return find(main.getWindow().getDecorView(), idName);
    }

    /**
     * The id is resolved by name at run time. A misspelled name gives id 0, no view is found, and
     * the caller then fails with a NullPointerException rather than a compile error.
     */
    private static View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return root.findViewById(id);
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Tabs by index as the tests use them: 0 the whole-city page, 1 the weekend list, 2 me. Half a
     * second lets the content switch.
     */
    private void selectTab(int i) {
        ((TabLayout) view("tab_layout")).getTabAt(i).select();
        later(500);
    }

    /**
     * Unchecked cast: the caller's declared type picks the adapter class, and a wrong one fails
     * with a ClassCastException at the assignment.
     */
    private static <T> T adapter(RecyclerView rv) {
        return (T) rv.getAdapter();
    }

    /** Scrolls the list to its end, as a finger would, and lets it settle. */
    private static void scrollToEnd(RecyclerView rv) {
        // A smooth scroll moves the list through its scroll callbacks, unlike scrollToPosition.
        // Three seconds lets the animation and any page load started at the end finish. An empty
        // adapter would give position -1.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        later(3000);
    }

    /** Pulls the list down past the refresh distance. */
    private static void pull(View pullToRefresh) {
        // All events share one down time, so they read as one gesture. It goes down at y 10, moves
        // in 30-pixel steps to 600 (twenty moves) and lifts at 600, a 590-pixel drag downwards.
        long t = SystemClock.uptimeMillis();
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /**
     * Header names in list order from rows of either adapter. Other rows are skipped, so a list
     * with no headers gives an empty result.
     */
    private static List<String> tags(List<?> rows) {
        List<String> out = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof WholeCityAdapter.ItemData && ((WholeCityAdapter.ItemData) row).type == WholeCityAdapter.TYPE_TAG) {
                out.add(((WholeCityAdapter.ItemData) row).tagName);
            }
            if (row instanceof NearAdapter.ItemData && ((NearAdapter.ItemData) row).type == NearAdapter.TYPE_TAG) {
                out.add(((NearAdapter.ItemData) row).tagName);
            }
        }
        return out;
    }

    /**
     * Index of the first header with this tag, or -1 when none matches. The caller passes it to
     * subList, so a missing tag ends the test with an exception rather than a failed assertion.
     */
    private static int tagAt(List<WholeCityAdapter.ItemData> rows, String tag) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).type == WholeCityAdapter.TYPE_TAG && rows.get(i).tagName.equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Names of the rows that carry a fragment, in list order. Rows whose fragment is null are left
     * out.
     */
    private static List<String> names(List<?> rows) {
        List<String> out = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof WholeCityAdapter.ItemData && ((WholeCityAdapter.ItemData) row).playFragment != null) {
                out.add(((WholeCityAdapter.ItemData) row).playFragment.name);
            }
            if (row instanceof NearAdapter.ItemData && ((NearAdapter.ItemData) row).fragment != null) {
                out.add(((NearAdapter.ItemData) row).fragment.name);
            }
        }
        return out;
    }

    @Test
    public void wholeCityShowsLatestAndHotAndPullReloads() throws Exception {
        openMain();
        WholeCityAdapter list = adapter((RecyclerView) view("recycler_view"));
        // After the first load the page holds exactly two tags, in the order latest then hot.
        waitFor(() -> !list.dataList.isEmpty());
        assertEquals("[全城最新, 全城最热]", tags(list.dataList).toString());
        assertTrue(names(list.dataList).contains("798艺术区看展"));
        // Only the names from the hot tag to the end, so the next check passes only if the bar is
        // listed under hot.
        List<String> hot = names(list.dataList.subList(tagAt(list.dataList, "全城最热"), list.dataList.size()));
        assertTrue(hot.contains("三里屯精酿酒吧"));

        // Changes the backend's shared data; the finally block removes the entry even if the pull
        // or wait fails.
        JsonArray fragments = backend.data().getAsJsonArray("fragments");
        JsonObject added = JsonParser.parseString("{\"id\":\"fx\",\"cityID\":\"010\",\"type\":\"P_FOOD\",\"name\":\"新开的烤鸭店\","
                + "\"periods\":[],\"createTime\":1769000000000}").getAsJsonObject();
        fragments.add(added);
        try {
            pull(view("pull_to_refresh"));
            waitFor(() -> names(list.dataList).contains("新开的烤鸭店"));
            // After the reload the new entry is the first named row, under the first tag.
            assertEquals("新开的烤鸭店", names(list.dataList).get(0));
        } finally {
            fragments.remove(added);
        }
    }

    @Test
    public void nearbyShowsThePeriodAndTheNextOnScroll() throws Exception {
        openMain();
        ((TabLayout) view("custom_bar_tab_layout")).getTabAt(1).select();
        later(500);
        RecyclerView rv = (RecyclerView) view("near_recycler_view");
        NearAdapter list = adapter(rv);
        waitFor(() -> !names(list.dataList).isEmpty());
        List<String> tags = tags(list.dataList);
        // The first page holds a single period header, the current one.
        assertEquals(1, tags.size());
        HDNearPage.PERIOD[] periods = HDNearPage.PERIOD.values();
        // Finds that header's position in the enum order; an unknown name would run past the array
        // and throw.
        int now = 0;
        while (!periods[now].chineseName.equals(tags.get(0))) {
            now++;
        }
        scrollToEnd(rv);
        waitFor(() -> tags(list.dataList).size() == 2);
        // The end of the list appends the next period in enum order, wrapping round. With n
        // periods and now = n - 1, (now + 1) % n gives 0, the first period.
        assertEquals(periods[(now + 1) % periods.length].chineseName, tags(list.dataList).get(1));
    }

    @Test
    public void nearbySkipsAnEmptyPeriodWithANotice() throws Exception {
        // Asks the backend's near endpoint directly. substring(4) drops the first four characters
        // of its id, leaving the period name that fromName reads below.
        String now = JsonParser.parseString(get("http://suggest2.server.example/rest/suggest/near")).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsString().substring(4); // the backend's current period
        List<JsonArray> emptied = new ArrayList<>();
        // Removes that period from every fragment listing it and keeps each changed array, so
        // finally can add the period back to exactly those.
        for (Object o : backend.data().getAsJsonArray("fragments")) {
            JsonArray periods = ((JsonObject) o).getAsJsonArray("periods");
            if (periods.remove(new JsonPrimitive(now))) {
                emptied.add(periods);
            }
        }
        try {
            // The screen opens only after the change, so its first nearby load already finds
            // nothing for the period.
            openMain();
            ((TabLayout) view("custom_bar_tab_layout")).getTabAt(1).select();
            RecyclerView rv = (RecyclerView) view("near_recycler_view");
            NearAdapter list = adapter(rv);
            waitFor(() -> !names(list.dataList).isEmpty());
            // A short extra wait lets the rows draw before their texts are read.
            later(100);
            // The first row is the notice naming the empty period, and one header follows, so the
            // empty period got no header of its own.
            assertEquals(HDNearPage.PERIOD.fromName(now).chineseName + "暂时没有值得尝试的好去处...", texts(rv).get(0));
            assertEquals(1, tags(list.dataList).size());
        } finally {
            for (JsonArray periods : emptied) {
                // Puts the period back into each array it was taken from.
                periods.add(now);
            }
        }
    }

    @Test
    public void nearbyWithoutAFixOffersTheLocationSettings() throws Exception {
        openMain(false);
        ((TabLayout) view("custom_bar_tab_layout")).getTabAt(1).select();
        RecyclerView rv = (RecyclerView) view("near_recycler_view");
        // With no fix the list holds a prompt with a settings button instead of fragments.
        waitFor(() -> texts(rv).contains("修改设置"));
        assertEquals("请打开定位，查看附近", texts(rv).get(0));
        find(rv, "button").performClick();
        // The button starts the system location-source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void weekendArticlesGridPagesOnScroll() throws Exception {
        openMain();
        selectTab(1);
        RecyclerView rv = (RecyclerView) view("trip_plan_recycler_view");
        waitFor(() -> rv.getAdapter().getItemCount() == 7); // header, page 1 (5 articles), end
        assertTrue(texts(rv).contains("三里屯精酿地图"));
        scrollToEnd(rv);
        // Scrolling to the end loads page 2; more than seven items shows it arrived.
        waitFor(() -> rv.getAdapter().getItemCount() > 7);
        // Jumps to the new last item so its card is laid out and its text can be read.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        later(500);
        assertTrue(texts(rv).contains("奥森骑行路线")); // the oldest, on page 2
    }

    @Test
    public void meLoggedOutOffersLogin() throws Exception {
        openMain();
        selectTab(2);
        View login = view("login");
        // Logged out, since close clears the user id and token after each test: the login entry
        // shows and the name does not.
        assertTrue(shown(login));
        assertFalse(shown(view("name")));
        login.performClick();
        next(main, LoginActivity.class);
    }

    @Test
    public void meLoggedInShowsLikedPicksAndUnlikesOnLongPress() throws Exception {
        JsonObject u1 = null;
        // Finds u1 in the backend users; if it is absent, u1 stays null and the next line throws.
        for (Object o : backend.data().getAsJsonArray("users")) {
            if (((JsonObject) o).get("id").getAsString().equals("u1")) {
                u1 = (JsonObject) o;
            }
        }
        // A deep copy, so the unlike below cannot alter the saved list; finally puts it back on
        // u1.
        JsonArray liked = u1.getAsJsonArray("likeFragments").deepCopy();
        unread("u1");
        try {
            openMain();
            signIn("13800000001");
            selectTab(2);
            RecyclerView rv = (RecyclerView) view("me_recycler_view");
            waitFor(() -> texts(rv).contains("三里屯精酿酒吧"));
            List<String> shown = texts(rv); // the latest liked first, each with its place
            assertEquals("[我的收藏, 簋街麻辣小龙虾, 簋街, 三里屯精酿酒吧, 三里屯太古里]", shown.subList(0, 5).toString());
            // Unread messages for u1 show the red point on the me tab.
            waitFor(() -> shown(view("message_red_point")));
            assertEquals("北京吃货", ((android.widget.TextView) view("name")).getText().toString());

            rv.getChildAt(1).performLongClick(); // 簋街麻辣小龙虾
            Dialog dialog = ShadowDialog.getLatestDialog();
            android.widget.TextView confirm = dialog.findViewById(android.R.id.button3); // TAlertDialog's positive
            assertEquals(main.getString(R.string.confirm), confirm.getText().toString());
            confirm.performClick();
            waitFor(() -> !texts(rv).contains("簋街麻辣小龙虾"));
            // u1's likes in the backend no longer hold f5, so the unlike reached the server as
            // well as the list.
            assertFalse(u1.getAsJsonArray("likeFragments").contains(new JsonPrimitive("f5")));
        } finally {
            u1.add("likeFragments", liked);
        }
    }

    @Test
    public void titleBarFollowsTheTab() throws Exception {
        openMain();
        View city = view("tvCustomTitleLeft"), right = view("btnCustomTitleRightFirst"), left = view("btnCustomTitleLeft");
        android.widget.TextView title = (android.widget.TextView) view("tvCustomTitle");
        assertTrue(shown(city));
        assertEquals("北京", ((android.widget.TextView) city).getText().toString());
        assertTrue(shown(view("custom_bar_tab_layout")));
        right.performClick();
        // On the first tab the right button opens search.
        assertEquals(FragmentSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        selectTab(1);
        // On the weekend tab the title shows its heading, and the right button and nearby tabs are
        // hidden.
        assertEquals("周末去哪玩", title.getText().toString());
        assertFalse(shown(right));
        assertFalse(shown(view("custom_bar_tab_layout")));

        selectTab(2);
        assertFalse(shown(city));
        // On me the title is empty, the city gives way to a left button, and the right button
        // opens settings.
        assertEquals("", title.getText().toString());
        assertTrue(shown(left));
        assertTrue(shown(right));
        right.performClick();
        assertEquals(com.zenbetra.taste.app.frame.SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        left.performClick(); // invite asks for a login first
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNearbyOffTheFirstTabKeepsNoRightButtonFromTheProfile() throws Exception {
        openMain();
        // Turns nearby-goods search off in the config; finally sets it back to 1 so other tests
        // keep the right button.
        ConfigManager.get().update(JsonParser.parseString("{\"SHOW_NEAR_GOODS_SEARCH\": \"0\"}").getAsJsonObject());
        try {
            selectTab(2);
            selectTab(0);
            // The me tab shows the right button, so returning to the first tab must hide it again
            // rather than keep it.
            assertFalse(shown(view("btnCustomTitleRightFirst")));
        } finally {
            ConfigManager.get().update(JsonParser.parseString("{\"SHOW_NEAR_GOODS_SEARCH\": \"1\"}").getAsJsonObject());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        openMain();
        pressBack();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first Back only warns.
        assertFalse(main.isFinishing());
        Thread.sleep(2100); // the app reads the wall clock
        // Clears the last toast so the check below proves a new warning was shown.
        ShadowToast.reset();
        // Past the two-second window this press counts as a first press again.
        pressBack();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Within the window the second press finishes the activity.
        pressBack();
        assertTrue(main.isFinishing());
    }

    private void pressBack() {
        // Sends down then up, as a real key press would.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void changeCityStoresItReloadsTheListsAndComesBack() throws Exception {
        openMain();
        WholeCityAdapter whole = adapter((RecyclerView) view("recycler_view"));
        waitFor(() -> names(whole.dataList).contains("798艺术区看展"));
        view("tvCustomTitleLeft").performClick();
        // The city on the left of the title opens the city list.
        CityListActivity cities = next(main, CityListActivity.class);
        RecyclerView rv = (RecyclerView) find(cities.getWindow().getDecorView(), "recycler_view");
        // The first three cities in order; picking the second row must store 021, as checked
        // below.
        assertEquals("[北京, 上海, 广州]", texts(rv).subList(0, 3).toString());
        rv.getChildAt(1).performClick();
        // Choosing a city finishes the list with RESULT_OK; main then stores 021 and reloads.
        waitFor(cities::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        assertEquals("021", TSharedPreferences.getCityId(main));
        waitFor(() -> names(whole.dataList).contains("外滩夜景"));
        assertFalse(names(whole.dataList).contains("798艺术区看展"));
        assertEquals("上海", ((android.widget.TextView) view("tvCustomTitleLeft")).getText().toString());
        assertEquals(1, ((TabLayout) view("custom_bar_tab_layout")).getTabCount()); // no nearby away from the fix
        selectTab(1);
        RecyclerView week = (RecyclerView) view("trip_plan_recycler_view");
        // The weekend tab reloads for the new city as well.
        waitFor(() -> texts(week).contains("外滩漫步"));
    }

    private static String get(String url) throws Exception {
        // The \A delimiter matches only at the start of input, so next returns the whole UTF-8
        // body. An empty body makes next throw NoSuchElementException.
        try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }
}
