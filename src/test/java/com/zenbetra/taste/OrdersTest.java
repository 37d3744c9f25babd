/*
 * Robolectric tests drive the order screens against the backend test data. Each test signs in a
 * fresh user or stays logged out, puts orders or coupons straight into backend.data(), opens a
 * screen through TActivityNavigation or a click, and then checks the shown texts and the backend
 * state. The static helpers chain these flows: started and orderFromPick wait for activities
 * queued after backend answers, pickCoupon and returnTo carry a picker's result back to the order
 * form, and row, click and find locate rows, views and orders. Tests that change the backend
 * config restore it in finally and call loadConfig, so later tests start from the original values.
 */
package com.zenbetra.taste;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.exclusive.goods.detail.GoodsDetailActivity;
import com.zenbetra.taste.app.exclusive.goods.order.OrderActivity;
import com.zenbetra.taste.app.exclusive.goods.order.OrderConfirmActivity;
import com.zenbetra.taste.app.exclusive.goods.order.PaymentResultActivity;
import com.zenbetra.taste.app.user.orders.detail.ConsumptionCodeActivity;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetails;
import com.zenbetra.taste.app.playing.detail.PlayFragmentDetailActivity;
import com.zenbetra.taste.app.user.coupons.MyCouponsActivity;
import com.zenbetra.taste.app.user.orders.MyOrdersActivity;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDOrder;
import com.zenbetra.taste.app.user.orders.detail.OrderDetailActivity;
import com.zenbetra.taste.components.event.OrderStatusUpdate;
import com.zenbetra.taste.components.push.TNotification;
import com.zenbetra.taste.wxapi.WXEntryActivity;
import com.zenbetra.taste.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders: goods details, placing an order, paying, cancelling, my orders and the order screens. */
public class OrdersTest extends AppTestBase {
    /**
     * Counts the mobiles handed out in this JVM. It is static, so it keeps growing across tests
     * and no two calls in one run get the same counter part.
     */
    static int mobiles = 0;

    /** Each test starts with the config fetched as on the app's start (the last one logged out). */
    @Before
    public void config() throws Exception {
        loadConfig();
    }

    static String get(String path) throws Exception {
        // The delimiter \A matches only at the start of input, so next() returns the whole
        // response body as one token. An empty body makes next() throw NoSuchElementException.
        return new Scanner(new URL("http://app2.server.example/rest/" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A mobile that no test has used yet: its login registers a new user. */
    static String mobile() {
        // Adds the counter and a thousands part taken from the clock's last three digits to a
        // fixed base. For example, the third call with nanoTime ending in 042 gives base + 3 +
        // 42000. The counter keeps calls within a run apart, and the clock part makes reuse across
        // runs less likely.
        return String.valueOf(13600000000L + (++mobiles) + 1000 * (System.nanoTime() % 1000));
    }

    /** A new user logged in, stored as the app stores a login. */
    static String signIn() throws Exception {
        // Only the new user's id is kept, because the tests use it to put coupons and orders into
        // the backend.
        return signIn(mobile()).getUser().getId();
    }

    /** Gives the user a coupon, as an exchanged code or a reward does. */
    static JsonObject giveCoupon(String uid, String id, int price, int canUsePrice) {
        // Written straight into the backend's coupons array rather than through the app. Status
        // notUse and a validity of one day from now (86400000 ms) make the coupon usable at once.
        // With price 10 and canUsePrice 50 it takes 10 off an order of at least 50.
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
        return c;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the activity started after a backend answer and starts it. */
    static <T extends Activity> T started(Activity from, Class<T> expected) throws Exception {
        // Backend answers arrive asynchronously, so the start is polled on the application's
        // shadow first. Peeking leaves the intent queued for next().
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** The goods' pick (play page), opened as a goods row opens it; its buy button starts the order. */
    static OrderActivity orderFromPick(String masterID) throws Exception {
        // A plain Activity gives the navigation call a context to start from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HDGoods goods = new HDGoods();
        goods.setMasterID(masterID);
        TActivityNavigation.startGoodsDetailActivity(from, goods);
        Activity pick = started(from, PlayFragmentDetailActivity.class);
        // Moves the clock 500 ms so the pick page's delayed loading has run before buy is clicked.
        later(500);
        pick.findViewById(R.id.buy).performClick();
        return started(pick, OrderActivity.class);
    }

    /** Opens the coupon picker from the order form. */
    static MyCouponsActivity pickCoupon(OrderActivity order) {
        // The picker is started for a result, which returnTo later hands back to this form.
        order.findViewById(R.id.use_coupons).performClick();
        return next(order, MyCouponsActivity.class);
    }

    /** Gives the order form what the picker set as its result. */
    static void returnTo(Activity from, Activity to) {
        // The picker must already be finishing with its result set. The result is then delivered
        // against the intent the form started for a result, as the framework would do on return.
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The laid out list row showing the text. */
    static View row(Activity a, String text) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Under Robolectric the list has no children until it is measured and laid out. The 480 by
        // 4000 box lets every row that fits in 4000 px bind, so a row further down is reported as
        // missing.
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
        // Goods m1 costs 128, so with one item only coupon a (10 off from 50) applies: 128 − 10 =
        // 118. A second item makes 256, where coupon b (30 off from 200) is chosen instead: 256 −
        // 30 = 226.
        assertEquals("-10", text(order, R.id.coupon_value));
        assertEquals("合计：118元", text(order, R.id.total_price_big));
        order.findViewById(R.id.number_plus).performClick();
        assertEquals("-30", text(order, R.id.coupon_value));
        assertEquals("合计：226元", text(order, R.id.total_price_big));

        // Picking coupon a by hand overrides the automatic choice: 256 − 10 = 246.
        MyCouponsActivity picker = pickCoupon(order);
        row(picker, "满50时可使用").performClick();
        returnTo(order, picker);
        assertEquals("-10", text(order, R.id.coupon_value));
        assertEquals("合计：246元", text(order, R.id.total_price_big));
        picker = pickCoupon(order);
        // The title's right button returns with no coupon, so the full 256 is charged and the
        // coupon field shows how many coupons could be used.
        picker.findViewById(R.id.tvCustomTitleRight).performClick();
        returnTo(order, picker);
        assertEquals("2张可用", text(order, R.id.coupon_value));
        assertEquals("合计：256元", text(order, R.id.total_price_big));

        // Submitting creates the order and replaces the form with the confirm screen. That screen
        // shows the count and total but no longer offers a coupon choice.
        order.findViewById(R.id.submit_orders).performClick();
        waitFor(order::isFinishing);
        OrderConfirmActivity confirm = next(order, OrderConfirmActivity.class);
        assertEquals("2", text(confirm, R.id.number));
        assertEquals(View.GONE, confirm.findViewById(R.id.use_coupons).getVisibility());
        assertEquals("合计：256", text(confirm, R.id.to_be_paid));
    }

    /** An unpaid order of the user in the backend, as order/create leaves it; the app's copy of it. */
    static HDOrder unpaidOrder(String uid, String id, int count) {
        // Status 1 is the state order/create leaves. Prices are 128 per item, so a count of 2
        // gives 256. The HDOrder is parsed from this JSON, so later changes made through find()
        // only touch the backend entry, not the returned copy.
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
        // Opens the confirm screen for an order already in the backend, without going through the
        // order form.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TActivityNavigation.startOrderConfirmActivity(from, order, null);
        return next(from, OrderConfirmActivity.class);
    }

    @Test
    public void payOrder() throws Exception {
        String uid = signIn();
        final OrderConfirmActivity confirm = confirm(unpaidOrder(uid, "p" + uid, 1));
        assertEquals("合计：128", text(confirm, R.id.to_be_paid));

        // With no method chosen, confirm starts WeChat pay. The screen stays open while it waits
        // for the answer.
        confirm.findViewById(R.id.confirm).performClick();
        started(confirm, WXPayEntryActivity.class);
        assertFalse(confirm.isFinishing());

        // An Alipay payment fails in this setup, and only a toast reports it; the screen stays
        // open for another try.
        confirm.findViewById(R.id.ali_pay).performClick();
        confirm.findViewById(R.id.confirm).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());

        confirm.findViewById(R.id.wx_pay).performClick();
        confirm.findViewById(R.id.confirm).performClick();
        // The intent started for WeChat is taken off the queue and fed to WXPayEntryActivity with
        // errcode 0, the success code. That is what finishes the confirm screen.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        answer.putExtra("_wxapi_baseresp_errcode", 0); // the person pays in WeChat (only a test can)
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertTrue(confirm.isFinishing());
        // The backend learns of the payment only from WeChat's notice, so status 3 is set by hand
        // before the detail screen reads the order.
        find("p" + uid).addProperty("status", 3); // WeChat's notice to the backend
        final OrderDetailActivity detail = next(confirm, OrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.button).equals("分享礼券"));
        // Two dialogs follow in order: first the red packet, then, after 知道了 is clicked, the cash
        // back offer for this 128 order with its share button.
        final Dialog red = ShadowDialog.getLatestDialog();
        assertEquals("恭喜获得红包", texts(red.getWindow().getDecorView()).get(0));
        assertTrue(click(red.getWindow().getDecorView(), "知道了"));
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享给好友"));
        assertEquals(Arrays.asList("恭喜获得返现6.4元", "返现6.4元已存入钱包", "分享给好友"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void goodsDetail() throws Exception {
        final String uid = signIn();
        // A push of type goods with id m1 posts a notification. Its content intent is the one a
        // tap would send, so the detail screen opens as it would from a tap.
        TNotification.notifyMessage("", "新品上架", "新品上架", "goods", "m1");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent pushed = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        final GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, pushed).setup().get();
        waitFor(() -> ((ViewPager) goods.findViewById(R.id.picViewPager)).getAdapter() != null);
        assertEquals(2, ((ViewPager) goods.findViewById(R.id.picViewPager)).getAdapter().getCount());
        assertEquals("立即购买", text(goods, R.id.buy_now));

        // The like state is read from the drawable resource the button was set from. After each
        // toggle it is checked against the user's likeGoods in the backend.
        final ImageButton like = (ImageButton) goods.findViewById(R.id.btnCustomTitleRightFirst);
        like.performClick();
        waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.app_icon_like_checked);
        assertTrue(liked(uid));
        like.performClick();
        waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.app_icon_like_black_unchecked);
        assertFalse(liked(uid));

        // Sharing to a WeChat friend starts WXEntryActivity. On return, the break hint shows the
        // share discount of 6.4 off 128.
        goods.findViewById(R.id.btnCustomTitleRightSecond).performClick();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享给微信好友"));
        started(goods, WXEntryActivity.class);
        assertEquals("分享成功\n已减6.4元", text(goods, R.id.break_hint));

        // Buy now carries the share discount into the order form: 128 − 6.4 = 121.6.
        goods.findViewById(R.id.buy_now).performClick();
        final OrderActivity order = next(goods, OrderActivity.class);
        assertEquals("-6.4", text(order, R.id.shared_break_value));
        assertEquals("合计：121.6元", text(order, R.id.total_price_big));
    }

    static boolean liked(String uid) {
        // A linear search over the backend users. It returns false both when the user is missing
        // and when likeGoods is absent or empty.
        for (JsonElement u : backend.data().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(uid)) {
                return u.getAsJsonObject().has("likeGoods") && u.getAsJsonObject().getAsJsonArray("likeGoods").size() > 0;
            }
        }
        return false;
    }

    @Test
    public void placeOrderLoggedOut() throws Exception {
        // Without signIn, the form asks for a mobile and an SMS code. A number that is too short
        // keeps the get-code button disabled, and submit answers with a toast instead of a
        // request.
        final OrderActivity order = orderFromPick("m1");
        EditText phone = (EditText) order.findViewById(R.id.phone), code = (EditText) order.findViewById(R.id.edtCode);
        final TextView getCode = (TextView) order.findViewById(R.id.get_verification_code);
        assertEquals(View.VISIBLE, order.findViewById(R.id.verification_code_layout).getVisibility());
        phone.setText("1360000");
        assertFalse(getCode.isEnabled());
        order.findViewById(R.id.submit_orders).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        final String mobile = "13611112222";
        phone.setText(mobile);
        getCode.performClick();
        // The button turns into a countdown once the code is sent; 59s is its first tick.
        waitFor(() -> getCode.getText().toString().equals("59s"));
        order.findViewById(R.id.submit_orders).performClick();
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        code.setText("x");
        order.findViewById(R.id.submit_orders).performClick();
        // A wrong code goes to the backend, so its toast arrives later and has to be waited for.
        // The missing-code toast above is checked at once.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // backend.smsCode gives the code sent to this mobile. Submitting with it logs the user in
        // and creates the order, and the confirm screen shows the mobile that was entered.
        code.setText(backend.smsCode(mobile));
        order.findViewById(R.id.submit_orders).performClick();
        waitFor(order::isFinishing);
        OrderConfirmActivity confirm = next(order, OrderConfirmActivity.class);
        assertEquals(mobile, text(confirm, R.id.phone));
        assertEquals("合计：128", text(confirm, R.id.to_be_paid));
    }

    @Test
    public void orderRefusedWhenShareBreakChanged() throws Exception {
        signIn();
        // The goods details are parsed from the data field of the goods/view answer, so the form
        // opens with the same data the app would pass.
        HDGoodsDetails details = new Gson().fromJson(JsonParser.parseString(get("goods/view?id=m1"))
                .getAsJsonObject().get("data"), HDGoodsDetails.class);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TActivityNavigation.startOrderActivity(from, details, true); // after sharing the goods
        final OrderActivity order = next(from, OrderActivity.class);
        assertEquals("-6.4", text(order, R.id.shared_break_value));
        // The second share break tier is raised from 5 to 10 percent after the form has already
        // shown −6.4 (5% of 128). The first submit is refused and the form reloads to 12.8 off, so
        // 128 − 12.8 = 115.2. The second submit goes through with the new figures.
        JsonObject tier = backend.data().getAsJsonObject("config").getAsJsonObject("ORDER_SHARE_BREAK_PRICE")
                .getAsJsonArray("breaks").get(1).getAsJsonObject();
        tier.addProperty("breakPercent", 10);
        try {
            order.findViewById(R.id.submit_orders).performClick();
            waitFor(() -> text(order, R.id.shared_break_value).equals("-12.8"));
            assertEquals("合计：115.2元", text(order, R.id.total_price_big));
            order.findViewById(R.id.submit_orders).performClick();
            waitFor(order::isFinishing);
            OrderConfirmActivity confirm = next(order, OrderConfirmActivity.class);
            assertEquals("-12.8", text(confirm, R.id.shared_break_value));
            assertEquals("合计：115.2", text(confirm, R.id.to_be_paid));
        } finally {
            // Restores the tier and reloads the config so that later tests see the 5 percent rate
            // again.
            tier.addProperty("breakPercent", 5);
            loadConfig();
        }
    }

    @Test
    public void orderPlacedWhenShareBreakSwitchedOff() throws Exception {
        signIn();
        HDGoodsDetails details = new Gson().fromJson(JsonParser.parseString(get("goods/view?id=m1"))
                .getAsJsonObject().get("data"), HDGoodsDetails.class);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TActivityNavigation.startOrderActivity(from, details, true);
        final OrderActivity order = next(from, OrderActivity.class);
        JsonObject shareBreak = backend.data().getAsJsonObject("config").getAsJsonObject("ORDER_SHARE_BREAK_PRICE");
        // With the share break switched off, the first submit is refused and the total falls back
        // to the undiscounted 128. The second submit then places the order.
        shareBreak.addProperty("status", 0);
        try {
            order.findViewById(R.id.submit_orders).performClick();
            waitFor(() -> text(order, R.id.total_price_big).equals("合计：128元"));
            order.findViewById(R.id.submit_orders).performClick();
            waitFor(order::isFinishing);
            assertEquals("合计：128", text(next(order, OrderConfirmActivity.class), R.id.to_be_paid));
        } finally {
            shareBreak.addProperty("status", 1);
            loadConfig();
        }
    }

    /** Fetches the config as the app does when it comes to the front. */
    static void loadConfig() throws Exception {
        // An array lets the callback lambda set a flag that the wait can poll. The wait ends only
        // after the callback has run.
        final boolean[] done = {false};
        ConfigManager.get().getConfigFromServer(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @Test
    public void orderCountStopsAtStock() throws Exception {
        signIn();
        // The count starts at 1 with minus hidden. Three plus clicks end at 3, the stock, with
        // plus hidden. One minus click gives 2, priced at 598, which is 299 each.
        OrderActivity order = orderFromPick("m2"); // 3 left
        assertEquals(View.INVISIBLE, order.findViewById(R.id.number_minus).getVisibility());
        for (int i = 0; i < 3; i++) {
            order.findViewById(R.id.number_plus).performClick();
        }
        assertEquals("3", text(order, R.id.number));
        assertEquals(View.INVISIBLE, order.findViewById(R.id.number_plus).getVisibility());
        order.findViewById(R.id.number_minus).performClick();
        assertEquals("2", text(order, R.id.number));
        assertEquals("合计：598元", text(order, R.id.total_price_big));
    }

    @Test
    public void shareCouponsOfferWithoutCashBack() throws Exception {
        String uid = signIn();
        HDOrder paid = unpaidOrder(uid, "s" + uid, 1);
        // Only the backend entry is set to status 3; the HDOrder passed to the screen still holds
        // status 1.
        find("s" + uid).addProperty("status", 3);
        JsonObject cashBack = backend.data().getAsJsonObject("config").getAsJsonObject("ORDER_CASH_BACK");
        // With cash back off and the config reloaded, the detail screen opened with the
        // after-payment flag offers coupons for friends instead of cash back.
        cashBack.addProperty("status", 0);
        try {
            loadConfig();
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            TActivityNavigation.startOrderDetailActivity(from, paid, true); // as a payment ends
            next(from, OrderDetailActivity.class);
            View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(Arrays.asList("送你的好友优惠券", "分享订单，好友可领优惠券", "去分享"), texts(offer));
            assertTrue(click(offer, "去分享"));
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享给微信好友"));
        } finally {
            cashBack.addProperty("status", 1);
            loadConfig();
        }
    }

    @Test
    public void consumptionCodeAndPaymentResult() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A null validity shows 永久有效 instead of a date.
        TActivityNavigation.startConsumptionCodeActivity(from, "4711000815", "2026.12.31");
        ConsumptionCodeActivity code = next(from, ConsumptionCodeActivity.class);
        assertEquals("4711000815", text(code, R.id.consumption_code));
        assertEquals("有效期：2026.12.31", text(code, R.id.active_time));
        TActivityNavigation.startConsumptionCodeActivity(from, "4711000815", null);
        assertEquals("有效期：永久有效", text(next(from, ConsumptionCodeActivity.class), R.id.active_time));
        TActivityNavigation.startPaymentResultActivity(from);
        PaymentResultActivity result = next(from, PaymentResultActivity.class);
        // Checks the first two texts under the result view's parent. If that parent is not a View,
        // null is passed to texts.
        assertEquals(Arrays.asList("支付成功", "请前往我的订单查看详情"), texts(result.findViewById(R.id.result).getParent() instanceof View
                ? (View) result.findViewById(R.id.result).getParent() : null).subList(0, 2));
    }

    @Test
    public void myOrders() throws Exception {
        String uid = signIn();
        // Creates six orders one second apart: o0 is the newest and unpaid (status 1), the rest
        // have status 3. The list shows five at first, and onLastItemVisible loads the sixth.
        for (int i = 0; i < 6; i++) {
            unpaidOrder(uid, uid + "o" + i, 1);
            find(uid + "o" + i).addProperty("createTime", System.currentTimeMillis() - i * 1000);
            find(uid + "o" + i).addProperty("status", i == 0 ? 1 : 3);
        }
        MainActivity main = meTab();
        main.findViewById(R.id.ordersLayout).performClick();
        final MyOrdersActivity orders = next(main, MyOrdersActivity.class);
        later(100);
        waitFor(() -> orders.findViewById(R.id.recycler_view) != null && ((RecyclerView) orders.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 5);
        orders.onLastItemVisible();
        waitFor(() -> ((RecyclerView) orders.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 6);

        row(orders, "待支付").performClick();
        OrderConfirmActivity confirm = next(orders, OrderConfirmActivity.class);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.order_cancel).getVisibility());
        // Cancelling finishes the confirm screen with a result. returnTo hands that result to the
        // list, which reloads and shows the order as cancelled, with status 2 in the backend.
        confirm.findViewById(R.id.cancel).performClick();
        waitFor(confirm::isFinishing);
        returnTo(orders, confirm);
        waitFor(() -> texts(orders.findViewById(R.id.recycler_view)).contains("已取消"));
        assertFalse(texts(orders.findViewById(R.id.recycler_view)).contains("待支付"));
        assertEquals(2, find(uid + "o0").get("status").getAsInt());

        assertTrue(texts(row(orders, "已取消")).containsAll(Arrays.asList("精酿双人畅饮套餐", "金额：￥128", "数目：1")));
        row(orders, "已取消").performClick();
        final OrderDetailActivity cancelled = next(orders, OrderDetailActivity.class);
        waitFor(() -> text(cancelled, R.id.button).equals("再次购买"));
        // A cancelled order's button buys again and opens the goods' pick page.
        cancelled.findViewById(R.id.button).performClick();
        started(cancelled, PlayFragmentDetailActivity.class);

        row(orders, "可使用").performClick();
        final OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.button).equals("分享礼券"));
        // The state label is hidden but still holds its text, so later text changes can be read
        // while it is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_order_state).getVisibility());
        assertEquals("可使用", text(detail, R.id.bottom_order_state));
        String id = uid + "o1";
        // Status 4 is set in the backend, and the same order is posted as an OrderStatusUpdate on
        // the app's event bus. The open detail screen updates its state label from that event.
        find(id).addProperty("status", 4);
        // what an H5 page sends through the bridge's nativeOrderStatusUpdate
        TApplication.getEventBus().post(new OrderStatusUpdate(new Gson().fromJson(find(id), HDOrder.class)));
        waitFor(() -> text(detail, R.id.bottom_order_state).equals("已退款"));
    }

    /** Clicks the shown view with exactly this text. */
    static boolean click(View root, String text) {
        // A depth-first search over visible views only. The first TextView whose whole text
        // matches is clicked, and performClick's result is returned, so false also covers the case
        // where nothing matched.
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

    static JsonObject findCoupon(String id) {
        // A linear search by id. It returns null when no coupon matches. The object returned is
        // the backend's own entry, so changing it changes the backend data.
        for (JsonElement c : backend.data().getAsJsonArray("coupons")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject find(String orderID) {
        // A linear search by id that returns the backend's own entry, so the tests change order
        // status and times through it. Returns null when no order matches.
        for (JsonElement o : backend.data().getAsJsonArray("orders")) {
            if (o.getAsJsonObject().get("id").getAsString().equals(orderID)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }
}
