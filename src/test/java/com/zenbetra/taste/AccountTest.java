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

import org.junit.After;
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

    @After
    public void logout() {
        TApplication.quit(false);
    }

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
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.getWindow().getDecorView(), text);
    }

    static JsonObject me() {
        return LoginTest.user(TApplication.getuId());
    }

    /** Tab 2's name opens the user info (kept as a controller, so that it can be paused). */
    static ActivityController<UserInfoActivity> userInfo(String mobile) throws Exception {
        LoginTest.signIn(mobile);
        MainActivity main = LoginTest.meTab();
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
        waitFor(nick::isFinishing);
        assertEquals("胡同小王", text(info, R.id.name));

        info.findViewById(R.id.layout_gender).performClick();
        final GenderEditActivity gender = next(info, GenderEditActivity.class);
        clickRow(gender, 1);
        waitFor(gender::isFinishing);
        assertEquals("女", text(info, R.id.gender));

        info.findViewById(R.id.layout_constellation).performClick();
        final ConstellationListActivity stars = next(info, ConstellationListActivity.class);
        clickRow(stars, 2);
        waitFor(stars::isFinishing);
        assertEquals("白羊座", text(info, R.id.constellation));

        JsonObject u = me();
        assertEquals("胡同小王", u.get("nickName").getAsString());
        assertEquals(0, u.get("gender").getAsInt());
        assertEquals(3, u.get("starSign").getAsInt());
    }

    /** A nickname of blanks only passes the screen's check but the server refuses it; the screen stays. */
    @Test
    public void blankNicknameRefused() throws Exception {
        LoginTest.signIn("13900000052");
        final NickNameEditActivity nick = Robolectric.buildActivity(NickNameEditActivity.class,
                new Intent().putExtra("oldNickname", "a")).setup().get();
        type(nick, R.id.edtNickname, "");
        assertFalse(nick.getCustomTitleRightText().isEnabled());
        type(nick, R.id.edtNickname, "   ");
        nick.getCustomTitleRightText().performClick();
        waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nick.isFinishing());
        assertEquals("尝鲜用户0052", me().get("nickName").getAsString());
    }

    static String jpeg(int w, int h) throws Exception {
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
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(jpeg(600, 400)))));

        Intent cropIntent = shadowOf(info).peekNextStartedActivity();
        final CropActivity crop = next(info, CropActivity.class);
        waitFor(() -> !((CropImageView) crop.findViewById(R.id.cropImageView)).getHighlightView().getCropRect().isEmpty());
        crop.getCustomTitleRightText().performClick();
        waitFor(crop::isFinishing);
        Intent result = shadowOf(crop).getResultIntent();
        android.graphics.Bitmap cut = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("path"));
        assertEquals(cut.getWidth(), cut.getHeight());

        shadowOf(info).receiveResult(cropIntent, Activity.RESULT_OK, result);
        waitFor(() -> TApplication.getMyInfo().getUser().getHeadImgURL() != null
                && TApplication.getMyInfo().getUser().getHeadImgURL().contains("/pic/head/"));
        String url = TApplication.getMyInfo().getUser().getHeadImgURL();
        c.pause();
        waitFor(() -> url.equals(me().has("headImgURL") ? me().get("headImgURL").getAsString() : null));
    }
}
