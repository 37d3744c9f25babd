package com.zenbetra.taste;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.exclusive.goods.order.OrderActivity;
import com.zenbetra.taste.app.exclusive.goods.order.OrderConfirmActivity;
import com.zenbetra.taste.app.playing.detail.PlayFragmentDetailActivity;
import com.zenbetra.taste.app.user.coupons.MyCouponsActivity;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.components.rpc.http.model.HDOrder;
import com.zenbetra.taste.app.user.orders.detail.OrderDetailActivity;
import com.zenbetra.taste.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenbetra.taste.util.CipherUtil;
import com.zenbetra.taste.util.CommonMethod;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders: placing one (from a pick and from goods details), paying, cancelling, my orders. */
public class OrdersTest extends AppTestBase {
    static int mobiles = 0;

    @After
    public void logout() {
        TApplication.quit(false);
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app2.server.example/rest/user/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A new user logged in through the backend's SMS login, stored as the app stores it. */
    static String signIn() throws Exception {
        String mobile = String.valueOf(13600000000L + (++mobiles) + 1000 * (System.nanoTime() % 1000));
        post("sendRegSms", "mobile=" + mobile + "&mac=" + CipherUtil.string2MD5(mobile + "YOUR_SMS_MAC_SALT"));
        HDData<HDLoginResult> r = new Gson().fromJson(post("appLoginByMobile", "mobile=" + mobile + "&code="
                + backend.smsCode(mobile)), new TypeToken<HDData<HDLoginResult>>() { }.getType());
        CommonMethod.saveRegData(r.getData(), RuntimeEnvironment.getApplication());
        return r.getData().getUser().getId();
    }

    /** Gives the user a coupon of a type in data.json, as an exchanged code would. */
    static void giveCoupon(String uid, String id, int price, int canUsePrice) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("userID", uid);
        c.addProperty("name", "满" + canUsePrice + "减" + price);
        c.addProperty("status", "notUse");
        c.addProperty("couponPrice", price);
        c.addProperty("canUsePrice", canUsePrice);
        c.addProperty("startTime", System.currentTimeMillis());
        c.addProperty("endTime", System.currentTimeMillis() + 86400000L);
        backend.data().getAsJsonArray("coupons").add(c);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The goods' pick (play page), opened as a goods row opens it; its buy button starts the order. */
    static OrderActivity orderFromPick(String masterID) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HDGoods goods = new HDGoods();
        goods.setMasterID(masterID);
        TActivityNavigation.startGoodsDetailActivity(from, goods);
        final Activity[] pick = new Activity[1];
        waitFor(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        pick[0] = next(from, PlayFragmentDetailActivity.class);
        later(500);
        pick[0].findViewById(R.id.buy).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(pick[0], OrderActivity.class);
    }

    /** Opens the coupon picker from the order form. */
    static MyCouponsActivity pickCoupon(OrderActivity order) {
        order.findViewById(R.id.use_coupons).performClick();
        return next(order, MyCouponsActivity.class);
    }

    /** Gives the order form what the picker set as its result. */
    static void returnTo(Activity from, Activity to) {
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The laid out list row showing the text. */
    static View row(Activity a, String text) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void placeOrderFromPick() throws Exception {
        String uid = signIn();
        giveCoupon(uid, "t" + uid + "a", 10, 50);
        giveCoupon(uid, "t" + uid + "b", 30, 200);
        final OrderActivity order = orderFromPick("m1");
        waitFor(() -> text(order, R.id.coupon_value).length() > 0);
        assertEquals("-10", text(order, R.id.coupon_value));
        assertEquals("合计：118元", text(order, R.id.total_price_big));
        order.findViewById(R.id.number_plus).performClick();
        assertEquals("-30", text(order, R.id.coupon_value));
        assertEquals("合计：226元", text(order, R.id.total_price_big));

        MyCouponsActivity picker = pickCoupon(order);
        row(picker, "满50时可使用").performClick();
        returnTo(order, picker);
        assertEquals("-10", text(order, R.id.coupon_value));
        assertEquals("合计：246元", text(order, R.id.total_price_big));
        picker = pickCoupon(order);
        picker.findViewById(R.id.tvCustomTitleRight).performClick();
        returnTo(order, picker);
        assertEquals("2张可用", text(order, R.id.coupon_value));
        assertEquals("合计：256元", text(order, R.id.total_price_big));

        order.findViewById(R.id.submit_orders).performClick();
        waitFor(order::isFinishing);
        OrderConfirmActivity confirm = next(order, OrderConfirmActivity.class);
        System.out.println(texts(confirm.getWindow().getDecorView()));
    }

    /** An unpaid order of the user in the backend, as order/create leaves it; the app's copy of it. */
    static HDOrder unpaidOrder(String uid, String id, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("status", 1);
        o.addProperty("buyerID", uid);
        o.addProperty("buyerMobile", "13800000009");
        o.addProperty("goodsID", "m1");
        o.addProperty("goodsCount", count);
        o.addProperty("salesPrice", 128 * count);
        o.addProperty("totalPrice", 128 * count);
        o.addProperty("createTime", System.currentTimeMillis());
        backend.data().getAsJsonArray("orders").add(o);
        return new Gson().fromJson(o, HDOrder.class);
    }

    static OrderConfirmActivity confirm(HDOrder order) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TActivityNavigation.startOrderConfirmActivity(from, order, null);
        return next(from, OrderConfirmActivity.class);
    }

    @Test
    public void payOrder() throws Exception {
        String uid = signIn();
        final OrderConfirmActivity confirm = confirm(unpaidOrder(uid, "p" + uid, 1));
        assertEquals("合计：128", text(confirm, R.id.to_be_paid));

        confirm.findViewById(R.id.confirm).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(confirm, WXPayEntryActivity.class);
        assertFalse(confirm.isFinishing());

        confirm.findViewById(R.id.ali_pay).performClick();
        confirm.findViewById(R.id.confirm).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());

        confirm.findViewById(R.id.wx_pay).performClick();
        WXAPIFactory.PAY_SUCCEEDS = true;
        try {
            confirm.findViewById(R.id.confirm).performClick();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            next(confirm, WXPayEntryActivity.class);
        } finally {
            WXAPIFactory.PAY_SUCCEEDS = false;
        }
        assertTrue(confirm.isFinishing());
        find(uid, "p" + uid).addProperty("status", 3); // WeChat's notice to the backend
        final OrderDetailActivity detail = next(confirm, OrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.button).equals("分享礼券"));
        final Dialog red = ShadowDialog.getLatestDialog();
        assertEquals("恭喜获得红包", texts(red.getWindow().getDecorView()).get(0));
        assertTrue(click(red.getWindow().getDecorView(), "知道了"));
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享给好友"));
        assertEquals(Arrays.asList("恭喜获得返现6.4元", "返现6.4元已存入钱包", "分享给好友"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** Clicks the shown view with exactly this text. */
    static boolean click(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static JsonObject find(String uid, String orderID) {
        for (JsonElement o : backend.data().getAsJsonArray("orders")) {
            if (o.getAsJsonObject().get("id").getAsString().equals(orderID)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }
}
