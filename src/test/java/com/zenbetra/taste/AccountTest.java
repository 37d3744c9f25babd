/*
 * Drives the account screens through the real activities against the test backend: it signs in by
 * SMS, reaches a screen through the main screen's "me" tab, acts on views, and checks both the
 * labels shown and the user record the backend stores. The helpers find and click views by text,
 * type into fields, lay out a list so that its rows exist, and read the backend's user and
 * feedback lists. Each screen that a click starts is built from the last started intent with next,
 * so a test must consume intents in the order they were started.
 */
package com.zenbetra.taste;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.SplashActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.frame.AboutUsActivity;
import com.zenbetra.taste.app.frame.ContributeActivity;
import com.zenbetra.taste.app.frame.FeedbackActivity;
import com.zenbetra.taste.app.frame.SettingActivity;
import com.zenbetra.taste.app.frame.login.CropActivity;
import com.zenbetra.taste.app.user.ConstellationListActivity;
import com.zenbetra.taste.app.user.GenderEditActivity;
import com.zenbetra.taste.app.user.NickNameEditActivity;
import com.zenbetra.taste.app.user.UserInfoActivity;
import com.zenbetra.taste.app.user.wx.UserWXConnectListActivity;
import com.zenbetra.taste.ui.view.CropImageView;
import com.zenbetra.taste.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account: user info and its edit screens, the avatar, settings, feedback, logout, contribute. */
public class AccountTest extends AppTestBase {

    /** Clicks the shown view with this text under root. */
    static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    static void clickDialog(String text) {
        // Fails with a null pointer if no dialog has been shown yet.
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.getWindow().getDecorView(), text);
    }

    /**
     * The backend's record for whoever the app has stored as logged in.
     */
    static JsonObject me() {
        return LoginTest.user(TApplication.getuId());
    }

    /** Tab 2's name opens the user info (kept as a controller, so that it can be paused). */
    static ActivityController<UserInfoActivity> userInfo(String mobile) throws Exception {
        // The user is stored before the app is launched, so the main screen opens logged in.
        signIn(mobile);
        MainActivity main = meTab();
        main.findViewById(R.id.name).performClick();
        return Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Taps the field (it takes the focus, which Robolectric's activity keeps apart) and types. */
    static void type(Activity a, int id, String text) {
        a.findViewById(id).requestFocus();
        shadowOf(a).setCurrentFocus(a.findViewById(id));
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void clickRow(Activity a, int position) {
        // Robolectric lays nothing out by itself; without the measure and layout calls no view
        // holder is bound, and findViewHolderForAdapterPosition returns null for any row. A 1000
        // by 3000 box makes the first rows exist; a position past them still gives null.
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void userInfoEdits() throws Exception {
        final UserInfoActivity info = userInfo("13900000051").get();
        assertEquals("尝鲜用户0051", text(info, R.id.name));
        assertEquals("139****0051", text(info, R.id.phone));
        assertEquals("未绑定", text(info, R.id.weixin));

        info.findViewById(R.id.layout_name).performClick();
        final NickNameEditActivity nick = next(info, NickNameEditActivity.class);
        type(nick, R.id.edtNickname, "胡同小王");
        nick.getCustomTitleRightText().performClick();
        // The screen finishes only after the save is answered, so the label on the info screen is
        // read after this wait.
        waitFor(nick::isFinishing);
        assertEquals("胡同小王", text(info, R.id.name));

        info.findViewById(R.id.layout_gender).performClick();
        final GenderEditActivity gender = next(info, GenderEditActivity.class);
        // Row 1 is shown as "女" and stored as gender 0 (checked below).
        clickRow(gender, 1);
        waitFor(gender::isFinishing);
        assertEquals("女", text(info, R.id.gender));

        info.findViewById(R.id.layout_constellation).performClick();
        final ConstellationListActivity stars = next(info, ConstellationListActivity.class);
        // Row 2 is stored as starSign 3 (checked below).
        clickRow(stars, 2);
        waitFor(stars::isFinishing);
        assertEquals("白羊座", text(info, R.id.constellation));

        JsonObject u = me();
        assertEquals("胡同小王", u.get("nickName").getAsString());
        assertEquals(0, u.get("gender").getAsInt());
        assertEquals(3, u.get("starSign").getAsInt());
    }

    /** A nickname of blanks doesn't pass the screen's check, like an empty one: Save stays disabled. */
    @Test
    public void blankNicknameRefused() throws Exception {
        signIn("13900000052");
        // Built directly with the old nickname as an extra; no user info screen is needed for this
        // check.
        final NickNameEditActivity nick = Robolectric.buildActivity(NickNameEditActivity.class,
                new Intent().putExtra("oldNickname", "a")).setup().get();
        type(nick, R.id.edtNickname, "");
        assertFalse(nick.getCustomTitleRightText().isEnabled());
        type(nick, R.id.edtNickname, "   ");
        assertFalse(nick.getCustomTitleRightText().isEnabled());
        // The stored nickname is still the one made at registration, so nothing was sent.
        assertEquals("尝鲜用户0052", me().get("nickName").getAsString());
    }

    static String jpeg(int w, int h) throws Exception {
        // A black JPEG of the given size, written by the host JVM's ImageIO, that the app can
        // decode as a picked or shot photo.
        File f = File.createTempFile("pick", ".jpg");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
    }

    /** The avatar from the album: picker, square crop, upload to the head folder, saved by editProfile. */
    @Test
    public void avatarFromAlbum() throws Exception {
        ActivityController<UserInfoActivity> c = userInfo("13900000053");
        final UserInfoActivity info = c.get();
        info.findViewById(R.id.head).performClick();
        clickDialog(info.getString(R.string.pick_photo_album));
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", pick.getComponent().getClassName());
        // Plays the album picker: its result carries the picked paths under select_result.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(jpeg(600, 400)))));

        // Peeked, not taken, so that next can still take the crop intent while the test keeps it
        // as the request to answer.
        Intent cropIntent = shadowOf(info).peekNextStartedActivity();
        final CropActivity crop = next(info, CropActivity.class);
        // The crop rectangle is computed after the image loads; clicking Save earlier would crop
        // nothing.
        waitFor(() -> !((CropImageView) crop.findViewById(R.id.cropImageView)).getHighlightView().getCropRect().isEmpty());
        crop.getCustomTitleRightText().performClick();
        waitFor(crop::isFinishing);
        Intent result = shadowOf(crop).getResultIntent();
        android.graphics.Bitmap cut = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("path"));
        // The 600 by 400 input comes back square.
        assertEquals(cut.getWidth(), cut.getHeight());

        shadowOf(info).receiveResult(cropIntent, Activity.RESULT_OK, result);
        // The upload is done once the local user has a URL under the head folder.
        waitFor(() -> TApplication.getMyInfo().getUser().getHeadImgURL() != null
                && TApplication.getMyInfo().getUser().getHeadImgURL().contains("/pic/head/"));
        String url = TApplication.getMyInfo().getUser().getHeadImgURL();
        // Pausing the info screen is what has the profile sent; the wait then compares the
        // backend's URL with the local one, and an absent field counts as null so the comparison
        // keeps polling.
        c.pause();
        waitFor(() -> url.equals(me().has("headImgURL") ? me().get("headImgURL").getAsString() : null));
    }

    /** The camera writes the shot to the file the screen chose; the shot goes to the crop screen. */
    @Test
    public void avatarFromCamera() throws Exception {
        UserInfoActivity info = userInfo("13900000054").get();
        info.findViewById(R.id.head).performClick();
        clickDialog(info.getString(R.string.pick_photo_camera));
        Intent shoot = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        File out = new File(((android.net.Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The test plays the camera: it creates the folder and moves a 300 by 500 JPEG to the path
        // the screen asked for. The result carries no data, since the photo is in that file.
        out.getParentFile().mkdirs();
        assertTrue(new File(jpeg(300, 500)).renameTo(out));
        shadowOf(info).receiveResult(shoot, Activity.RESULT_OK, null);
        assertEquals(out.getPath(), next(info, CropActivity.class).getIntent().getData().getPath());
    }

    @Test
    public void bindWeixinAndConnections() throws Exception {
        final UserInfoActivity info = userInfo("13900000055").get();
        WebTest.open("http://m.server.example/mob/help"); // a page left open takes no part in the binding
        info.findViewById(R.id.layout_weixin).performClick();
        // Taking the intent is enough; the binding is checked through the label the info screen
        // shows.
        next(info, WXEntryActivity.class);
        waitFor(() -> "已绑定".equals(text(info, R.id.weixin)));
        info.findViewById(R.id.layout_weixin).performClick();
        final UserWXConnectListActivity list = next(info, UserWXConnectListActivity.class);
        // Gives the list screen time to ask for its rows before the backend is read.
        later(100);
        String nick = null;
        // The last bound WeChat user whose userID is the current user's; if none is found, shown
        // stays null and the wait below times out.
        for (JsonElement w : backend.data().getAsJsonArray("wxUsers")) {
            if (w.getAsJsonObject().has("userID") && w.getAsJsonObject().get("userID").getAsString().equals(TApplication.getuId())) {
                nick = w.getAsJsonObject().get("nickName").getAsString();
            }
        }
        final String shown = nick;
        waitFor(() -> texts(list.getWindow().getDecorView()).contains(shown));
    }

    static SettingActivity settings(MainActivity main) {
        // The first right title button of the main screen opens the settings.
        main.findViewById(R.id.btnCustomTitleRightFirst).performClick();
        return next(main, SettingActivity.class);
    }

    @Test
    public void settingsCacheDialAbout() throws Exception {
        MainActivity main = meTab();
        File dir = new File(com.zenbetra.taste.util.StorageUtils.getAvailableDir(main));
        // Exactly 3 × 1024 bytes, so the size label reads "3KB".
        java.nio.file.Files.write(new File(dir, "cached.jpg").toPath(), new byte[3 * 1024]);
        final SettingActivity set = settings(main);
        assertEquals("3KB", text(set, R.id.cache_size));
        // The logout row is hidden here, since this test never signs in.
        assertFalse(set.findViewById(R.id.logout).isShown());

        set.findViewById(R.id.clear_cache_layout).performClick();
        clickDialog(set.getString(R.string.confirm));
        waitFor(() -> !dir.exists());
        waitFor(() -> { // the label is posted 2 s after the deletion, from the deleting thread
            // Each try moves the clock on 500 ms, so the delayed label is reached within a few
            // loops.
            later(500);
            return "0B".equals(text(set, R.id.cache_size));
        });

        set.findViewById(R.id.call_service_layout).performClick();
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0100", dial.getDataString());

        set.findViewById(R.id.about_us_layout).performClick();
        // The about screen shows the app's version.
        assertEquals("V1.7.1", text(next(set, AboutUsActivity.class), R.id.version));
    }

    static List<JsonObject> feedbacks(String kind) {
        List<JsonObject> out = new ArrayList<>();
        // Backend order is kept, so the last entry of a kind is the one sent most recently.
        for (JsonElement f : backend.data().getAsJsonArray("feedbacks")) {
            if (f.getAsJsonObject().get("kind").getAsString().equals(kind)) {
                out.add(f.getAsJsonObject());
            }
        }
        return out;
    }

    /** Feedback from the settings: send waits for both fields, blank content is refused, then sent. */
    @Test
    public void feedback() throws Exception {
        SettingActivity set = settings(meTab());
        set.findViewById(R.id.feedback_layout).performClick();
        final FeedbackActivity fb = next(set, FeedbackActivity.class);
        // Send stays disabled until both fields have text.
        assertFalse(fb.getCustomTitleRightText().isEnabled());
        type(fb, R.id.contact, "13900000056");
        // Blank content enables the button but is refused on click with a toast, and the screen
        // stays open.
        type(fb, R.id.content, "  ");
        fb.getCustomTitleRightText().performClick();
        waitFor(() -> "请填写内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fb.isFinishing());
        type(fb, R.id.content, "夜生活再多一些");
        fb.getCustomTitleRightText().performClick();
        waitFor(fb::isFinishing);
        List<JsonObject> all = feedbacks("feedback");
        assertEquals("夜生活再多一些", all.get(all.size() - 1).get("content").getAsString());
    }

    /** Logout from the settings: the server drops the token and the app restarts at the splash. */
    @Test
    public void logoutRestarts() throws Exception {
        signIn("13900000057");
        // The record is read before logout; the wait below polls it until its token is gone.
        final JsonObject u = me();
        SettingActivity set = settings(meTab());
        set.findViewById(R.id.logout).performClick();
        clickDialog(set.getString(R.string.confirm));
        waitFor(() -> !u.has("token"));
        // Locally the app forgets the user id as well.
        assertEquals(null, TApplication.getuId());
        next(set, SplashActivity.class);
    }

    @Test
    public void contribute() throws Exception {
        // No sign-in is needed: contributing is reached without a logged-in user.
        MainActivity main = launch();
        TActivityNavigation.startContributeActivity(main);
        final ContributeActivity c = next(main, ContributeActivity.class);
        type(c, R.id.contact, "wx: taste");
        type(c, R.id.content, "鼓楼新开的咖啡馆");
        c.getCustomTitleRightText().performClick();
        waitFor(c::isFinishing);
        List<JsonObject> all = feedbacks("contribute");
        assertEquals("鼓楼新开的咖啡馆", all.get(all.size() - 1).get("content").getAsString());
    }
}
