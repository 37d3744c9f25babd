/*
 * Shows a confirmation screen for an order passed in the launching intent, lets the user pay it
 * with WeChat Pay or Alipay, and lets them cancel an unpaid order opened from their order list.
 * The order and goods parcelables fill the views once in init, and every server call sends only
 * the order's ID. The WeChat path posts for a prepay record, hands a PayReq to the WeChat API, and
 * learns the outcome later through a WXPayResult event on the event bus. The Alipay path stores
 * the server's pay string in payInfo, then runs check() and pay() on background threads that
 * report back through mHandler. A successful payment on either path finishes this screen and opens
 * the order detail screen.
 */
package com.zenbetra.taste.app.exclusive.goods.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.AliPayResult;
import com.zenbetra.taste.app.model.OrderSharedBreak;
import com.zenbetra.taste.components.event.WXPayResult;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDOrder;
import com.zenbetra.taste.components.rpc.http.model.HDWXPrePay;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class OrderConfirmActivity extends TBaseActivity {

    @AutoInjector.ViewInject(R.id.title) private TextView title;
    @AutoInjector.ViewInject(R.id.desc) private TextView desc;
    @AutoInjector.ViewInject(R.id.unit_price) private TextView unitPrice;
    @AutoInjector.ViewInject(R.id.order_code) private TextView orderCode;
    @AutoInjector.ViewInject(R.id.number) private TextView number;
    @AutoInjector.ViewInject(R.id.use_coupons) private RelativeLayout useCoupons;
    @AutoInjector.ViewInject(R.id.coupon_value) private TextView couponValue;
    @AutoInjector.ViewInject(R.id.shared_break_) private RelativeLayout sharedBreak_;
    @AutoInjector.ViewInject(R.id.shared_break_value) private TextView sharedBreakValue;
    @AutoInjector.ViewInject(R.id.total_price) private TextView totalPrice;
    @AutoInjector.ViewInject(R.id.phone) private TextView phone;
    @AutoInjector.ViewInject(R.id.to_be_paid) private TextView toBePaid;
    @AutoInjector.ViewInject(R.id.wx_pay) private RadioButton wxPay;
    @AutoInjector.ViewInject(R.id.ali_pay) private RadioButton aliPay;
    @AutoInjector.ViewInject(R.id.order_cancel) private TextView orderCancel;
    @AutoInjector.ViewInject(R.id.order_cancel_text) private TextView orderCanceltext;
    /**
     * Values for the pay field; pay starts at PAY_WX, so WeChat Pay is used until the Alipay
     * button is tapped.
     */
    private static final int PAY_WX = 0;
    private static final int PAY_AL = 1;

    private HDOrder order;
    private HDGoods goods;
    private boolean fromMyOrders = false;
    private boolean shared = false;
    /**
     * Discount shown in the shared-break row: taken from the intent extra, or from the order's
     * share-break price when the extra is missing or zero.
     */
    private float sharedBreakFloat = .0f;

    /**
     * Message codes for mHandler: SDK_CHECK_FLAG marks the end of the account check, SDK_PAY_FLAG
     * carries the pay result string.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private int pay = PAY_WX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so onEventMainThread can receive WXPayResult; onDestroy
        // unregisters it.
        TApplication.getEventBus().register(this);
        setContentView(R.layout.activity_order_confirm);
        setCustomTitleText(R.string.immediate_payment);
        // The order extra is required: it is dereferenced just below, before init's null check
        // runs.
        order = getIntent().getParcelableExtra("order");
        goods = getIntent().getParcelableExtra("goods");
        fromMyOrders = getIntent().getBooleanExtra("fromMyOrders", false);
        shared = getIntent().getBooleanExtra("shared", false);
        sharedBreakFloat = getIntent().getFloatExtra("sharedBreakFloat", 0);
        // A positive share-break price on the order forces shared on even when the extra is false.
        // Example: extra 0 and order share-break 5.0 gives sharedBreakFloat 5.0, while an extra of
        // 3.0 is kept as it is.
        if(order.getShareBreakPrice() > 0){
            shared = true;
            if(sharedBreakFloat == 0){
                sharedBreakFloat = order.getShareBreakPrice();
            }
        }
        init();
    }

    private void init(){
        if(goods != null) {
            title.setText(goods.getTitle());
            desc.setText(goods.getDescrip());
            unitPrice.setText(ViewDisplayUtils.getPriceString(goods.getNowPrice(), goods.getConsumerCount(), goods.getConsumerUnit()));
        }
        if(order != null) {
            orderCode.setText(order.getId());
            number.setText(String.valueOf(order.getGoodsCount()));
            // This row shows the sales price; the to-be-paid line below uses getTotalPrice, which
            // is the amount actually charged.
            totalPrice.setText("￥" + ViewDisplayUtils.removePointZero(order.getSalesPrice()));
            // The coupon row appears only for a positive coupon price; zero or negative hides it.
            if(order.getCouponPrice() > 0) {
                useCoupons.setVisibility(View.VISIBLE);
                couponValue.setText("-￥" + ViewDisplayUtils.removePointZero(order.getCouponPrice()));
            } else {
                useCoupons.setVisibility(View.GONE);
            }
            phone.setText(order.getBuyerMobile());
            toBePaid.setText(getString(R.string.total) + ViewDisplayUtils.removePointZero(order.getTotalPrice()));
            // Cancel controls appear only when opened from the order list for an unpaid order;
            // otherwise their visibility is left as the layout sets it.
            if(fromMyOrders && order.getStatus() == HDOrder.STATUS_UN_PAY){
                orderCancel.setVisibility(View.VISIBLE);
                orderCanceltext.setVisibility(View.VISIBLE);
            }
            OrderSharedBreak sharedBreak = ConfigManager.get().getOrderSharedBreak();
            // The row needs both the config switch and shared. The float is printed raw, so 5f
            // shows as "-5.0", unlike the other prices, which go through removePointZero.
            if(sharedBreak.isAvailable() && shared){
                sharedBreak_.setVisibility(View.VISIBLE);
                sharedBreakValue.setText("-" + String.valueOf(sharedBreakFloat));
            }else{
                sharedBreak_.setVisibility(View.GONE);
            }
        }
    }

    @AutoInjector.ListenerInject(R.id.confirm)
    private void clickOnImmediatePayment(){
        if(pay == PAY_WX) {
            requestWXpay();
        } else if(pay == PAY_AL){
            requestAlipay();
        }
    }

    @AutoInjector.ListenerInject(R.id.cancel)
    private void clickOnCancel(){
        // The TypeToken keeps the generic HDData<String> type so the response can be parsed.
        Type classType = new TypeToken<HDData<String> >(){}.getType();
        String url = UrlManager.getOrderCancelUrl();
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("orderID", order.getId());
        // Posts the order ID to the cancel URL; on success the caller gets RESULT_OK and this
        // screen closes, on error the base handling runs and a failure toast follows.
        new SimpleRequest<HDData<String> >(classType, this, Request.Method.POST, url, getString(R.string.writing), valueMap){
            @Override
            public void onSuccess(HDData<String> resp) {
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onError(HDData<String> resp) {
                super.onError(resp);
                CommonMethod.showToast("取消失败");
            }
        };
    }

    @AutoInjector.ListenerInject(R.id.ali_pay)
    private void clickOnAliPay(){
        // The two radio buttons are kept exclusive by hand here and in clickOnWXPay, and pay
        // records the choice that the confirm button reads.
        wxPay.setChecked(false);
        aliPay.setChecked(true);
        pay = PAY_AL;
    }

    @AutoInjector.ListenerInject(R.id.wx_pay)
    private void clickOnWXPay(){
        aliPay.setChecked(false);
        wxPay.setChecked(true);
        pay = PAY_WX;
    }
    
    private void requestWXpay() {
        Type classType = new TypeToken<HDData<HDWXPrePay> >(){}.getType();
        String url = UrlManager.getWXPrePayUrl();
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("orderID", order.getId());
        new SimpleRequest<HDData<HDWXPrePay> >(classType, this, Request.Method.POST, url, getString(R.string.writing), valueMap){
            @Override
            public void onSuccess(HDData<HDWXPrePay> resp) {
                HDWXPrePay wxPrePay = resp.getData();
                // With null data nothing happens and no message is shown.
                if(wxPrePay != null) {
                    PayReq req = new PayReq();
                    req.appId = wxPrePay.getAppid();
                    req.partnerId = wxPrePay.getPartnerid();
                    req.prepayId = wxPrePay.getPrepayid();
                    req.packageValue = wxPrePay.getPackage_();
                    req.nonceStr = wxPrePay.getNoncestr();
                    req.timeStamp = wxPrePay.getTimestamp();
                    req.sign = wxPrePay.getSign();
                    // The outcome is not returned here; it arrives later as a WXPayResult event
                    // handled by onEventMainThread.
                    TApplication.getWxApi().sendReq(req);
                }
            }
            @Override
            public void onError(HDData<HDWXPrePay> resp) {
                super.onError(resp);
                // Uses the server's description when present, otherwise the generic network error
                // text.
                String errorMsg = resp.getDesc();
                if(TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.net_error);
                }
                CommonMethod.showToast(errorMsg);
            }
        };
    }
    /**
     * Pay string from the server, written by requestAlipay's callback and read by pay() on its
     * worker thread.
     */
    String payInfo;

    /**
     * 支付宝支付业务
     *
     */
    private void requestAlipay() {
        Type classType = new TypeToken<HDData<String> >(){}.getType();
        String url = UrlManager.getAliPrePayUrl();
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("orderID", order.getId());
        new SimpleRequest<HDData<String> >(classType, this, Request.Method.POST, url, getString(R.string.writing), valueMap){
            @Override
            public void onSuccess(HDData<String> resp) {
                payInfo = resp.getData();
                // A null or empty pay string ends the Alipay flow silently.
                if(payInfo != null && !TextUtils.isEmpty(payInfo)) {
                    // Starts the chain check() → SDK_CHECK_FLAG → pay() → SDK_PAY_FLAG.
                    check();
                }
            }
            @Override
            public void onError(HDData<String> resp) {
                super.onError(resp);
                String errorMsg = resp.getDesc();
                if(TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.net_error);
                }
                CommonMethod.showToast(errorMsg);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TApplication.getEventBus().unregister(this);
    }

    /**
     * check whether the device has authentication alipay account.
     */
    public void check() {
        // The PayTask query runs on a new thread, and the result goes to mHandler rather than
        // touching views from this thread.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(OrderConfirmActivity.this);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * 支付宝支付
     */
    public void pay() {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderConfirmActivity.this);
                // Blocks this worker thread until the Alipay flow returns its result string.
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝处理结果
     */

    private Handler mHandler = new Handler() {
        // Created with the no-argument constructor during field setup on the main thread, so
        // messages from the worker threads are handled there. A check message always continues to
        // pay(); a pay message is judged by its status.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // AliPayResult parses the raw string returned by PayTask.pay into its result
                    // and status fields.
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Closes this screen and opens the order detail with the same order, the
                        // same step the WeChat success path takes.
                        finish();
                        TActivityNavigation.startOrderDetailActivity(OrderConfirmActivity.this, order, true);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(OrderConfirmActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(OrderConfirmActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    pay();
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Called on the main thread by the event bus. Only a non-null response with ERR_OK finishes
     * and opens the detail screen; any other code leaves this screen open with no message.
     */
    public void onEventMainThread(WXPayResult payResult) {
        if(payResult.getPesp() != null && payResult.getPesp().errCode == BaseResp.ErrCode.ERR_OK){
            finish();
            TActivityNavigation.startOrderDetailActivity(this, order, true);
        }
    }
}
