/*
 * Robolectric tests of the My coupons, invite and wallet screens against the test backend. They
 * reuse OrdersTest helpers to sign in, give coupons, find rows and read texts. config() reloads
 * the app's configuration before each test. exchange() stores a chosen account with saveRegData,
 * builds MyCouponsActivity directly, and then waits either for the expected refusal toast or for
 * the backend to record an inviter.
 */
package com.zenbetra.taste;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.frame.h5.Html5Activity;
import com.zenbetra.taste.app.frame.login.LoginActivity;
import com.zenbetra.taste.app.user.coupons.MyCouponsActivity;
import com.zenbetra.taste.app.user.invite.InviteActivity;
import com.zenbetra.taste.app.user.invite.InviteListActivity;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static com.zenbetra.taste.OrdersTest.giveCoupon;
import static com.zenbetra.taste.OrdersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coupons, exchanging codes, invites and the wallet page. */
public class CouponsTest extends AppTestBase {

    @Before
    public void config() throws Exception {
        // Runs before each test so that every test starts from a freshly loaded configuration.
        OrdersTest.loadConfig();
    }

    static int rows(Activity a) {
        // Counts the adapter's items rather than the laid-out children, so rows off screen count
        // too.
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    static int stamp(View row) {
        ImageView status = (ImageView) row.findViewById(R.id.status);
        // Returns 0 when the status image has no drawable, otherwise the resource id the drawable
        // was created from; this lets the test tell the used and expired stamps apart.
        return status.getDrawable() == null ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myCouponsAndExchange() throws Exception {
        String uid = OrdersTest.signIn();
        // Six coupons with values 5 to 10, each started i+1 days ago, so c0 is the newest. c1 is
        // marked used and c2 ended one second ago. The first page shows five of the six.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            JsonObject c = giveCoupon(uid, uid + "c" + i, 5 + i, 0);
            c.addProperty("name", "券" + i);
            c.addProperty("startTime", now - 86400000L * (i + 1));
        }
        OrdersTest.findCoupon(uid + "c1").addProperty("status", "used");
        OrdersTest.findCoupon(uid + "c2").addProperty("endTime", now - 1000);
        MainActivity main = meTab();
        main.findViewById(R.id.couponsLayout).performClick();
        final MyCouponsActivity coupons = next(main, MyCouponsActivity.class);
        waitFor(() -> rows(coupons) == 5);
        assertEquals(0, stamp(row(coupons, "券0")));
        assertEquals(R.drawable.coupon_icon_used, stamp(row(coupons, "券1")));
        assertEquals(R.drawable.coupon_icon_timeout, stamp(row(coupons, "券2")));

        EditText code = (EditText) coupons.findViewById(R.id.coupons_code);
        // An empty box is refused with a toast. An unknown code gets its own toast and leaves the
        // list at five rows.
        coupons.findViewById(R.id.exchange).performClick();
        assertEquals("请输入邀请码或礼卷编号", ShadowToast.getTextOfLatestToast());
        code.setText("NOPE");
        coupons.findViewById(R.id.exchange).performClick();
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, rows(coupons));

        // A valid code adds two coupons, which are listed above c0 and marked new. The same code
        // in upper case is then reported as already used, so codes match without regard to case.
        code.setText("taste2026");
        coupons.findViewById(R.id.exchange).performClick();
        waitFor(() -> rows(coupons) == 7);
        assertEquals(View.VISIBLE, row(coupons, "满200减30").findViewById(R.id.new_tag).getVisibility());
        List<String> shown = texts(coupons.findViewById(R.id.recycler_view));
        assertTrue(shown.indexOf("新人10元券") < shown.indexOf("券0") && shown.indexOf("满200减30") < shown.indexOf("券0"));
        code.setText("TASTE2026");
        coupons.findViewById(R.id.exchange).performClick();
        waitFor(() -> "该兑换码已使用过".equals(ShadowToast.getTextOfLatestToast()));

        coupons.onLastItemVisible(); // page 2 now holds two coupons of page 1, pushed down by the new ones
        waitFor(() -> rows(coupons) == 8);
        row(coupons, "券5"); // the one coupon page 2 adds; 5 + 2 + 3 rows would repeat two
    }

    @Test
    public void invite() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.btnCustomTitleLeft).performClick();
        next(main, LoginActivity.class);
        // Both accounts are registered fresh. me's invite code is 'T' followed by its user id in
        // upper case.
        HDLoginResult me = register(OrdersTest.mobile());
        String code = "T" + me.getUser().getId().toUpperCase();
        HDLoginResult friend = register(OrdersTest.mobile());
        // me cannot enter its own code, the friend can enter it once, and any further code from
        // the friend is refused.
        exchange(me, code, "不能填写自己的邀请码");
        exchange(friend, code, null);
        exchange(friend, "TU1", "你已填写过邀请码");
        CommonMethod.saveRegData(me, RuntimeEnvironment.getApplication()); // another account: data dropped, config
        OrdersTest.loadConfig(); // fetched again as on the restart

        main.findViewById(R.id.btnCustomTitleLeft).performClick();
        final InviteActivity invite = next(main, InviteActivity.class);
        // The invite screen shows me's code and one invited person. Sharing through the dialog's
        // WeChat friend entry starts WXEntryActivity and then shows a success toast.
        waitFor(() -> OrdersTest.text(invite, R.id.invite_code).equals(code));
        assertEquals("1", OrdersTest.text(invite, R.id.person_number));
        assertEquals("把邀请码分享给好友", OrdersTest.text(invite, R.id.invite_hint));
        invite.findViewById(R.id.invite_friends).performClick();
        assertTrue(OrdersTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享给微信好友"));
        OrdersTest.started(invite, WXEntryActivity.class);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.more).performClick();
        final InviteListActivity invited = next(invite, InviteListActivity.class);
        later(100);
        // The invited list loads asynchronously. The friend's row is found by nickname and shows
        // the expected status text.
        waitFor(() -> texts(invited.findViewById(R.id.recycler_view)).contains(friend.getUser().getNickName()));
        assertTrue(texts(row(invited, friend.getUser().getNickName())).contains("未使用"));
    }

    /** Logged in as the given user, enters the code at My coupons' exchange; null: it is taken. */
    static void exchange(HDLoginResult user, String code, String refusal) throws Exception {
        CommonMethod.saveRegData(user, RuntimeEnvironment.getApplication());
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        ((EditText) coupons.findViewById(R.id.coupons_code)).setText(code);
        coupons.findViewById(R.id.exchange).performClick();
        if (refusal == null) {
            // Success shows up in the backend: the user's record gains inviterID.
            waitFor(() -> LoginTest.user(user.getUser().getId()).has("inviterID"));
        } else {
            waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void wallet() throws Exception {
        String uid = OrdersTest.signIn();
        // Gives the user one coupon. The wallet then opens as a web page titled for it, at the
        // public server's account index.
        giveCoupon(uid, uid + "w", 10, 50);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TActivityNavigation.startMyWalletActivity(from);
        Html5Activity page = next(from, Html5Activity.class);
        assertEquals("我的红包", ((TextView) page.findViewById(R.id.tvCustomTitle)).getText().toString());
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        assertEquals(UrlManager.PUBLIC_M_SERVER_ADDRESS + "/mob/account/index", web.getLastLoadedUrl());
        // what the web view fetches with the headers the app gives it
        URLConnection c = new URL(web.getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> h : web.getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        // With \A as the delimiter, next() returns the whole response body as one token, and the
        // page must report one usable coupon.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("可用优惠券 1 张"));
    }
}
