/*
 * Robolectric tests of login against the test backend. They cover SMS login with its phone check,
 * code countdown and wrong-code tip; a different account signing in; WeChat login that first binds
 * a mobile and afterwards logs straight in; a WeChat answer that is refused; and the backend codes
 * that open login or the upgrade notice. user() and weixinUserOf() read backend.data() directly to
 * check what the server stored.
 */
package com.zenbetra.taste;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.SplashActivity;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.frame.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.frame.UpgradeNoticeActivity;
import com.zenbetra.taste.app.frame.login.BindActivity;
import com.zenbetra.taste.components.event.WXLogin;
import com.zenbetra.taste.wxapi.WXEntryActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by SMS code and by WeChat, and the backend's login answers (450, 8888; 403 in MessagesTest). */
public class LoginTest extends AppTestBase {

    /**
     * Text of the top tips bar, where login errors appear.
     */
    static String tips(Activity a) {
        return ((TextView) a.findViewById(R.id.top_tips)).getText().toString();
    }

    @Test
    public void smsLoginFromMeTab() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.login).performClick();
        final LoginActivity login = next(main, LoginActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.edtPhone);
        EditText code = (EditText) login.findViewById(R.id.edtCode);
        final TextView getCode = (TextView) login.findViewById(R.id.tvGetCode);

        // A number starting with 12 keeps the get-code button disabled, and login shows the
        // correct-number hint. later(3000) lets time pass before the next step.
        phone.setText("12812345678");
        assertFalse(getCode.isEnabled());
        code.setText("1");
        login.findViewById(R.id.tv_login_now).performClick();
        assertEquals(login.getString(R.string.input_correct_phone_number), tips(login));
        later(3000);

        final String mobile = "13912345678";
        // Taste tags stored before login end up as the new user's tagsTaste. The tags are cleared
        // at the end of the test so that other tests do not see them.
        TSharedPreferences.setTasteTags(login, Collections.singleton("spicy"));
        phone.setText(mobile);
        getCode.performClick();
        // The countdown reads 59s right after the code is sent and 58s one second later. The
        // button stays disabled until the full 60 seconds have passed.
        waitFor(() -> getCode.getText().toString().equals("59s"));
        later(1000);
        assertEquals("58s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        later(3000);

        // A code with an extra leading character is rejected with the wrong-code tip.
        code.setText("x" + backend.smsCode(mobile));
        login.findViewById(R.id.tv_login_now).performClick();
        waitFor(() -> tips(login).equals("验证码错误"));
        later(3000);

        code.setText(backend.smsCode(mobile));
        login.findViewById(R.id.tv_login_now).performClick();
        waitFor(login::isFinishing);
        assertNotNull(TApplication.getuId());
        // The default name is a fixed prefix plus the mobile's last four digits: substring(7) of
        // 13912345678 is 5678.
        assertEquals("尝鲜用户" + mobile.substring(7), ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("spicy", user(TApplication.getuId()).get("tagsTaste").getAsString());
        later(60000);
        assertTrue(getCode.isEnabled());
        TSharedPreferences.setTasteTags(login, null);
    }

    /**
     * Linear search of the backend's users; returns null when no user has the id.
     */
    static JsonObject user(String id) {
        for (com.google.gson.JsonElement u : backend.data().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(id)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** Another account signing in on this phone drops the old one's data and restarts at the splash. */
    @Test
    public void otherAccountRestarts() throws Exception {
        signIn("13900000011");
        // While one account is signed in, logging in with a second mobile finishes the login
        // screen, switches getuId() to the new user, and starts SplashActivity.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String mobile = "13900000012";
        ((EditText) login.findViewById(R.id.edtPhone)).setText(mobile);
        ((EditText) login.findViewById(R.id.edtCode)).setText(sendSms(mobile));
        login.findViewById(R.id.tv_login_now).performClick();
        waitFor(login::isFinishing);
        assertEquals(mobile, user(TApplication.getuId()).get("mobile").getAsString());
        next(login, SplashActivity.class);
    }

    @Test
    public void weixinLoginBindsMobile() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.login).performClick();
        final LoginActivity login = next(main, LoginActivity.class);
        // An unbound WeChat account goes through WXEntryActivity and then BindActivity. The bind
        // intent is kept so that its result can be handed back to login.
        login.findViewById(R.id.tv_wx_login).performClick();
        next(login, WXEntryActivity.class);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bindIntent = shadowOf(login).peekNextStartedActivity();
        final BindActivity bind = next(login, BindActivity.class);

        String mobile = "13900000021";
        ((EditText) bind.findViewById(R.id.edtPhone)).setText(mobile);
        bind.findViewById(R.id.tvGetCode).performClick();
        waitFor(() -> backend.smsCode(mobile) != null);
        ((EditText) bind.findViewById(R.id.edtCode)).setText(backend.smsCode(mobile));
        bind.findViewById(R.id.tv_bind).performClick();
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // receiveResult passes the bind screen's RESULT_OK to login, which then finishes with the
        // mobile set on the user.
        shadowOf(login).receiveResult(bindIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(mobile, TApplication.getMyInfo().getDetail().getMobile());
        // weixinUserOf returns the uid only when a wxUsers record links to it, so equality shows
        // the binding was stored.
        assertEquals(TApplication.getuId(), weixinUserOf(TApplication.getuId()));

        // the same phone's WeChat account, bound now, logs straight in
        String uid = TApplication.getuId();
        // After quit(false), a second WeChat login for the same account returns the same uid,
        // starts no further screen, and shows the name derived from the mobile.
        TApplication.quit(false);
        main = meTab();
        main.findViewById(R.id.login).performClick();
        final LoginActivity again = next(main, LoginActivity.class);
        again.findViewById(R.id.tv_wx_login).performClick();
        next(again, WXEntryActivity.class);
        waitFor(again::isFinishing);
        assertEquals(uid, TApplication.getuId());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertEquals("尝鲜用户" + mobile.substring(7), ((TextView) main.findViewById(R.id.name)).getText().toString());
    }

    static String weixinUserOf(String uid) {
        for (com.google.gson.JsonElement w : backend.data().getAsJsonArray("wxUsers")) {
            JsonObject o = w.getAsJsonObject();
            if (o.has("userID") && o.get("userID").getAsString().equals(uid)) {
                return uid;
            }
        }
        return null;
    }

    /** An answer whose state is not the one sent, or a refused authorization, is not used to log in. */
    @Test
    public void weixinAnswerWithOtherStateRefused() throws Exception {
        // The answer's state differs from the one login sent, so login shows login_fail and no
        // user id is set.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-u1";
        resp.state = "wx_state_forged";
        TApplication.getEventBus().post(new WXLogin(resp));
        later(100);
        assertEquals(login.getString(R.string.login_fail), tips(login));
        assertEquals(null, TApplication.getuId());
    }

    /** 450 (login needed) opens login, e.g. from a member screen reached while logged out. */
    @Test
    public void needLoginOpensLogin() throws Exception {
        // The test expects LoginActivity to be started from the application context. This screen
        // is opened while logged out.
        final Activity list = Robolectric.buildActivity(com.zenbetra.taste.app.user.wx.UserWXConnectListActivity.class).setup().get();
        later(100);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(list, LoginActivity.class);
    }

    /** 8888 (version too old) opens the upgrade notice: Back keeps it, OK opens the download URL. */
    @Test
    public void upgradeNotice() throws Exception {
        // Raising minVersion after launch makes the next request, triggered by selecting tab 2,
        // answer with the upgrade code. The finally block resets it to 0 for the other tests.
        JsonObject up = backend.data().getAsJsonObject("upgrade");
        try {
            signIn("13900000041");
            MainActivity main = launch();
            up.addProperty("minVersion", 99999);
            ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            UpgradeNoticeActivity notice = next(main, UpgradeNoticeActivity.class);
            assertTrue(texts(notice.getWindow().getDecorView()).contains(up.get("feature").getAsString()));
            // A full Back press, down and then up, leaves the notice open. OK opens the url from
            // the backend data and finishes the notice.
            notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(notice.isFinishing());
            notice.findViewById(R.id.ok).performClick();
            assertEquals(up.get("url").getAsString(), shadowOf(notice).getNextStartedActivity().getDataString());
            assertTrue(notice.isFinishing());
        } finally {
            up.addProperty("minVersion", 0);
        }
    }
}
