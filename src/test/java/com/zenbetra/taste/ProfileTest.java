/*
 * Robolectric tests of the user profile screen, opened from an article's author row or built
 * directly with the extras profileOf gives it. shown polls until a text appears, scrolling the
 * screen's list to its end on each miss so later rows and the footer get bound. find matches texts
 * as regular expressions, so the tab headers are found and clicked whatever their counts. The
 * tests cover another user's three lists, the owner's own labels and edit button, empty lists and
 * an unknown user.
 */
package com.zenbetra.taste;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.user.UserInfoActivity;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.app.recommend.detail.SpecialArticleDetailActivity;
import com.zenbetra.taste.app.user.profile.UserProfileActivity;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.ui.recyclerview.zoom.PullToZoomRecyclerViewEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A user's profile, opened from the author row of an article, with its three lists. */
public class ProfileTest extends AppTestBase {

    @Test
    public void openProfileFromArticleAuthor() throws Exception {
        HDArticleDetails d = new HDArticleDetails();
        // An article holding only id, type and view type is passed as articleDetails; the author's
        // name shows once the screen has loaded it.
        d.setArticle(new Gson().fromJson("{\"id\":\"a1\",\"type\":\"normal\",\"viewType\":\"NATIVE\"}", HDArticle.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialArticleDetailActivity.class)
                .putExtra("articleDetails", d);
        SpecialArticleDetailActivity article = Robolectric.buildActivity(SpecialArticleDetailActivity.class, intent)
                .setup().get();
        ((View) shown(article, "北京吃货").getParent()).performClick();

        UserProfileActivity profile = next(article, UserProfileActivity.class);
        shown(profile, "TA的推荐");        // the articles u1 wrote
        shown(profile, "夜生活");          // tab 1: the goods u1 likes
        // A regular expression: 好店 followed by any count selects the tenants tab.
        shown(profile, "好店 \\d+").performClick();
        shown(profile, "三里屯精酿工坊");   // tab 2: the tenants
        shown(profile, "文章 \\d+").performClick();
        shown(profile, "专题");            // tab 3: the liked article a2, a subject
        shown(profile, "没有更多了");
    }

    @Test
    public void ownProfileSaysMineAndOffersEdit() throws Exception {
        signIn("13800000001");   // u1, the author of a1
        // The finally block quits the sign-in even when an assertion fails, so the next test
        // starts signed out.
        try {
            UserProfileActivity profile = profileOf("u1");
            shown(profile, "我的推荐");
            shown(profile, "我的收藏");
            profile.findViewById(R.id.btnCustomTitleRightFirst).performClick();
            assertEquals(UserInfoActivity.class.getName(),
                    shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        } finally {
            TApplication.quit(false);
        }
    }

    @Test
    public void emptyTabsShowTheirHintAndUnknownUserTheBackendsError() throws Exception {
        UserProfileActivity profile = profileOf("u3");   // wrote nothing, likes nothing
        shown(profile, "TA的收藏");                    // right below the header: no recommendations
        // With no recommendations the header 'TA的推荐' is not shown at all.
        assertNull(find(profile.getWindow().getDecorView(), "TA的推荐"));
        shown(profile, "TA还没有收藏的专享");
        shown(profile, "好店 0").performClick();
        shown(profile, "TA还没有收藏的好店");
        shown(profile, "文章 0").performClick();
        shown(profile, "TA还没有收藏的文章");
        // Empty lists show no 'no more' footer.
        assertNull(find(profile.getWindow().getDecorView(), "没有更多了"));

        // Earlier toasts are cleared, so only this profile's error can end the wait.
        ShadowToast.reset();
        profileOf("nobody");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "内容不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The profile screen with the extras TActivityNavigation.startUserProfileActivity gives it. */
    static UserProfileActivity profileOf(String uid) {
        // The user carries only its id; the screen loads the rest.
        HDUser user = new Gson().fromJson("{\"id\":\"" + uid + "\"}", HDUser.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("user", user).putExtra("pageIndex", 0);
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    /** Waits until the screen's list, scrolled to its end, shows a text matching this; gives its view. */
    static TextView shown(final android.app.Activity screen, final String text) throws Exception {
        // A one-slot array, because the anonymous class can capture only final locals yet must
        // hand the found view back.
        final TextView[] found = new TextView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View root = screen.getWindow().getDecorView();
                View zoom = root.findViewById(R.id.recycler_view);
                RecyclerView rv = zoom instanceof PullToZoomRecyclerViewEx
                        ? ReflectionHelpers.<RecyclerView>getField(zoom, "mRecyclerView") : (RecyclerView) zoom;
                found[0] = find(root, text);
                // Scrolls only while the text is missing and the list has items; an empty list is
                // left alone.
                if (found[0] == null && rv.getAdapter().getItemCount() > 0) {
                    rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static TextView find(View view, String text) {
        // An invisible or gone view hides its whole subtree; walking from the root covers hidden
        // ancestors.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // String.matches needs the whole text to match, so a plain text matches only itself, while
        // regex signs in a caller's text keep their meaning.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView t = find(((ViewGroup) view).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
