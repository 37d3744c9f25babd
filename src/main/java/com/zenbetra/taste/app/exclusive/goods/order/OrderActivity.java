/*
 * Presents an order form for one goods item passed in through the launching Intent, lets the buyer
 * change the quantity and pick a coupon, and, when not logged in, log in by SMS code before the
 * order is created on the server. init reads the intent extras and the login state. On each
 * quantity change, calculateOriginalTotal and autoSelectCoupon recompute the pre-discount total
 * and the best coupon, and refreshPage redraws every price from the shared fields num,
 * originalTotalPrice, selectedCoupon and sharedBreakFloat. A logged-in submit posts the order and
 * opens the confirmation screen; a logged-out submit logs in first, then reruns the pre-create
 * request with checkAvailableCoupons true. A countdown Runnable posted on the code button limits
 * how often a code can be requested, and onDestroy removes it.
 */
package com.zenbetra.taste.app.exclusive.goods.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.OrderSharedBreak;
import com.zenbetra.taste.components.event.LoginSuccess;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDCoupon;
import com.zenbetra.taste.components.rpc.http.model.HDCreateOrder;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetails;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.components.rpc.http.model.HDPreCreateOrder;
import com.zenbetra.taste.components.rpc.http.model.HDRegSms;
import com.zenbetra.taste.util.CipherUtil;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.NetworkUtils;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are bound through AutoInjector annotations, and clicks reach the private methods marked
 * with ListenerInject, so these methods have no direct callers in this class.
 */
public class OrderActivity extends TBaseActivity {

    /**
     * Key for the parcelable HDGoodsDetails extra. Callers must always supply it, because init
     * calls methods on the result straight away.
     */
    static public final String KEY_EXTRA_GOODS_DETAILS = "KEY_EXTRA_GOODS_DETAILS";

    /**
     * Request code that onActivityResult matches to recognise the result of the coupon picker.
     */
    static private final int REQUEST_AVAILABLE_COUPONS = 101;

    /**
     * Upper bound on the quantity, which init replaces with the goods' surplus count. It is
     * static, so every instance of this activity reads and writes the same value.
     */
    static public int max = 99999;
    @AutoInjector.ViewInject(R.id.title)
    private TextView title;
    @AutoInjector.ViewInject(R.id.desc)
    private TextView desc;
    @AutoInjector.ViewInject(R.id.unit_price)
    private TextView unitPrice;
    @AutoInjector.ViewInject(R.id.number)
    private TextView number;
    @AutoInjector.ViewInject(R.id.number_plus)
    private ImageView numberPlus;
    @AutoInjector.ViewInject(R.id.number_minus)
    private ImageView numberMinus;
    @AutoInjector.ViewInject(R.id.coupon_value)
    private TextView couponValue;

    @AutoInjector.ViewInject(R.id.total_price)
    private TextView totalPrice;
    @AutoInjector.ViewInject(R.id.total_price_big)
    private TextView totalPriceBig;
    @AutoInjector.ViewInject(R.id.phone)
    private EditText edtPhone;
    /**
     * Lowest allowed quantity; clickOnMinus stops here.
     */
    private final int NUMBER_MIN = 1;
    /**
     * Quantity ordered. The plus and minus handlers keep it within NUMBER_MIN to max.
     */
    private int num = NUMBER_MIN;
    /**
     * True when a token exists at start or after loginByMobile succeeds. It decides whether
     * submitting creates the order or logs in first.
     */
    boolean isLogin;
    /**
     * Unit price times num, before any coupon or shared discount. It is also the amount compared
     * with each coupon's minimum spend.
     */
    private float originalTotalPrice;
    /**
     * Null means no coupon, and the couponID parameter is then left out of the order request.
     */
    private HDCoupon selectedCoupon = null;
    private String phone;
    /**
     * Shared discount recomputed by refreshPage and sent as breakPrice. It is 0 whenever the
     * shared discount does not apply.
     */
    private float sharedBreakFloat = 0;
    private float totalPriceValue = 0;
    /**
     * Comes from the "shared" intent extra. It is sent as isShare and gates the shared discount in
     * refreshPage.
     */
    private boolean shared = false;
    @AutoInjector.ViewInject(R.id.shared_break_value)
    private TextView sharedBreakValue;

    @AutoInjector.ViewInject(R.id.shared_break_)
    private RelativeLayout sharedBreak_;

    @AutoInjector.ViewInject(R.id.get_verification_code)
    private TextView tvGetCode;
    private String goodsID;

    @AutoInjector.ViewInject(R.id.edtCode)
    private EditText edtCode;
    private HDGoodsDetails goodsDetails;
    /**
     * Non-null while a countdown is running. The phone watcher keeps the code button disabled
     * while it is set.
     */
    private Runnable checkResend;
    private HDGoods goods;
    /**
     * Coupon list from the pre-create response; null until a response carrying data arrives.
     */
    private ArrayList<HDCoupon> availableCoupons = null;

    @AutoInjector.ViewInject(R.id.use_coupons)
    private RelativeLayout useCoupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run first because it loads goodsDetails, which calculateOriginalTotal reads,
        // and refreshPage then needs originalTotalPrice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        setCustomTitleText(R.string.activity_order);
        init();
        calculateOriginalTotal();
        refreshPage();
    }

    private void init() {
        // Logged in is taken to mean that a non-empty token is stored.
        isLogin = !TextUtils.isEmpty(TApplication.getToken());
        goodsDetails = getIntent().getParcelableExtra(KEY_EXTRA_GOODS_DETAILS);
        goods = goodsDetails.getGoods();
        goodsID = goods.getMasterID();
        max = goodsDetails.getCount().getSurplusCount();
        shared = getIntent().getBooleanExtra("shared", false);
        // Logged-in users skip the SMS code row and get their profile number.
        // preCreateOrder(false) then fetches coupons and picks one without submitting.
        if (isLogin) {
            verificationCodeLayout.setVisibility(View.GONE);
            phone = TApplication.getMyInfo().getDetail().getMobile();
            // The watcher is only added below, so this setText does not trigger it.
            edtPhone.setText(phone);
            preCreateOrder(false);
        } else {
            verificationCodeLayout.setVisibility(View.VISIBLE);

        }
        edtPhone.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Keeps phone in step with the field. The code button is enabled only for a valid
            // mobile number and only while no countdown is running.
            public void afterTextChanged(Editable s) {
                phone = edtPhone.getText().toString().trim();

                if (CommonMethod.isMobileNO(edtPhone.getText().toString().trim()) && checkResend == null) {
                    tvGetCode.setEnabled(true);
                } else {
                    tvGetCode.setEnabled(false);
                }
            }
        });
        edtCode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Stores the trimmed code; checkLoginSubmit checks it before logging in.
            public void afterTextChanged(Editable s) {
                code = edtCode.getText().toString().trim();
            }
        });

    }

    /**
     * Fetches pre-create data for the goods. With false it stores the coupons, picks the best one,
     * may replace goods with the server's copy, and redraws. With true (after login) it submits at
     * once when no coupon qualifies, since isLogin is now set. Otherwise it selects the best
     * coupon, hides the code row and redraws, so the user sees the discount before pressing submit
     * again.
     */
    private void preCreateOrder(final boolean checkAvailableCoupons) {
        Type classType = new TypeToken<HDData<HDPreCreateOrder>>() {
        }.getType();
        String url = UrlManager.getPreCreate(goodsID);
        new SimpleRequest<HDData<HDPreCreateOrder>>(classType, this, Request.Method.GET, url, getString(R.string.writing)) {
            @Override
            public void onSuccess(HDData<HDPreCreateOrder> resp) {
                HDPreCreateOrder preCreateOrder = resp.getData();
                // With null data, availableCoupons keeps its earlier value, which is null on the
                // first call, so no coupon is picked.
                if (preCreateOrder != null) {
                    availableCoupons = preCreateOrder.getCouponList();
                }
                HDCoupon bestCoupon = autoSelectCoupon();
                if (checkAvailableCoupons) {
                    if (bestCoupon == null) {
                        clickOnSubmitOrders();
                    } else {
                        selectedCoupon = bestCoupon;
                        // goods is replaced only when the response carries one; otherwise the
                        // intent's goods stay in use.
                        if (preCreateOrder != null && preCreateOrder.getGoods() != null) {
                            goods = preCreateOrder.getGoods();
                        }
                        verificationCodeLayout.setVisibility(View.GONE);
                        refreshPage();
                    }
                } else {
                    selectedCoupon = bestCoupon;
                    if (preCreateOrder != null && preCreateOrder.getGoods() != null) {
                        goods = preCreateOrder.getGoods();
                    }
                    refreshPage();
                }
            }
        };
    }

    /**
     * From the coupons with status "notUse" whose minimum spend is at most originalTotalPrice,
     * returns the one with the highest getCouponPrice; ties go to the earlier getEndTime. Example:
     * total 50, A (5 off, minimum 30), B (10 off, minimum 60), C (5 off, minimum 0, ends sooner).
     * B is skipped because 50 < 60, and C beats A on the tie. Returns null when nothing qualifies.
     */
    private HDCoupon autoSelectCoupon() {
        HDCoupon bestCoupon = null;
        if (availableCoupons != null && !availableCoupons.isEmpty()) {
            for (HDCoupon coupon : availableCoupons) {
                // The negated less-than lets a coupon qualify when its minimum equals the total
                // exactly. getAvailableCoupons uses the same filter, so the two must change
                // together.
                if (TextUtils.equals("notUse", coupon.getStatus()) && !(originalTotalPrice < coupon.getCanUsePrice())) {
                    if (bestCoupon == null)
                        bestCoupon = coupon;
                    else if (coupon.getCouponPrice() > bestCoupon.getCouponPrice())
                        bestCoupon = coupon;
                    else if (coupon.getCouponPrice() == bestCoupon.getCouponPrice() && coupon.getEndTime() < bestCoupon.getEndTime()) {
                        bestCoupon = coupon;
                    }
                }
            }
        }
        return bestCoupon;
    }

    private String code;
    @AutoInjector.ViewInject(R.id.verification_code_layout)
    private RelativeLayout verificationCodeLayout;

    /**
     * Handler for the get-code button. A blank phone or no network only shows a toast; otherwise
     * the SMS code is requested.
     */
    @AutoInjector.ListenerInject({R.id.get_verification_code})
    private void getCode() {
        if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) {
            CommonMethod.showToast(R.string.input_phone_number);
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                getMessageCode(edtPhone.getText().toString());
            } else {
                CommonMethod.showToast(R.string.net_error);
            }
        }
    }

    /**
     * Signs the mobile number by taking the MD5 of the number followed by a fixed suffix, and
     * posts both as "mobile" and "mac".
     */
    private void getMessageCode(String mobile) {
        String mac = CipherUtil.string2MD5(mobile + "YOUR_SMS_MAC_SALT");
        String url = UrlManager.getSendRegSms();
        Type type = new TypeToken<HDData<HDRegSms>>() {
        }.getType();
        Map<String, String> paramsString = new HashMap<String, String>();
        paramsString.put("mobile", mobile);
        paramsString.put("mac", mac);
        new SimpleRequest<HDData<HDRegSms>>(type, this, Request.Method.POST, url, getString(R.string.sending_message_code), paramsString) {
            @Override
            public void onSuccess(HDData<HDRegSms> response) {
                HDRegSms data = response.getData();
                // The countdown starts only after the server accepts the request. initCheckResend
                // builds the Runnable only when none exists, and posting it runs the first tick
                // straight away.
                initCheckResend();
                tvGetCode.post(checkResend);
                // A server description, when present, replaces the default success text.
                String successMsg = response.getDesc();
                if (TextUtils.isEmpty(successMsg))
                    successMsg = getString(R.string.message_code_success);
                CommonMethod.showToast(successMsg);
            }

            // Closes the progress dialog, then sends code 0 to onSuccess and any other code to
            // onError.
            @Override
            public void onResponse(HDData<HDRegSms> response) {
                closeDialog();
                if (response.getCode() == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDRegSms> resp) {
                super.onError(resp);
                String errorMsg = resp.getDesc();
                if (TextUtils.isEmpty(errorMsg))
                    errorMsg = getString(R.string.net_error);
                CommonMethod.showToast(errorMsg);
            }

        };
    }

    /**
     * Builds the countdown once. Each run decrements time, shows the seconds left and reposts
     * itself after 1000 ms. At zero it re-enables the button, restores its label and clears
     * checkResend so a new countdown can start. Starting from 60, the first run shows "59s" at
     * once, and the 60th run, about 59 s later, re-enables the button.
     */
    private void initCheckResend() {
        if (checkResend == null) {
            // a new countdown starts from the full interval
            time = 60;
            checkResend = new Runnable() {
                @Override
                public void run() {
                    // time is a field, so the next countdown shares the value that this one
                    // finished with until it is reset to 60.
                    time--;
                    if (time <= 0) {
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText(getString(R.string.send_message_code));
                        checkResend = null;
                    } else {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setText(time + "s");
                        tvGetCode.postDelayed(checkResend, 1000);
                    }
                }
            };
        }
    }

    /**
     * Seconds left in the current countdown; it is reset to 60 each time a new countdown is built.
     */
    private int time = 60;

    /**
     * Does nothing at max. Otherwise it recomputes the total and picks the best coupon again,
     * replacing any coupon the user chose, then redraws.
     */
    @AutoInjector.ListenerInject(R.id.number_plus)
    private void clickOnPlus() {
        if (num < max) {
            num++;
            calculateOriginalTotal();
            selectedCoupon = autoSelectCoupon();
            refreshPage();
        }
    }

    /**
     * Multiplies the unit price by num through the string-based helper and converts the result to
     * a float. It reads goodsDetails' goods, not the goods field that preCreateOrder may replace.
     */
    private void calculateOriginalTotal() {
        String priceValue = String.valueOf(goodsDetails.getGoods().getNowPrice());
        originalTotalPrice = Float.valueOf(CommonMethod.bigDecimal_m_multiply_n(priceValue, String.valueOf(num)));

    }

    /**
     * Mirror of clickOnPlus with NUMBER_MIN as the floor; it also replaces a coupon the user chose
     * with the best coupon.
     */
    @AutoInjector.ListenerInject(R.id.number_minus)
    private void clickOnMinus() {
        if (num > NUMBER_MIN) {
            num--;
            calculateOriginalTotal();
            selectedCoupon = autoSelectCoupon();
            refreshPage();
        }
    }

    // 提交订单
    @AutoInjector.ListenerInject(R.id.submit_orders)
    private void clickOnSubmitOrders() {
        // A logged-in user has the phone checked and the order posted; otherwise the login path
        // runs first.
        if (isLogin) {
            Type type = new TypeToken<HDData<HDCreateOrder>>() {
            }.getType();
            String buyerPhone = edtPhone.getText().toString().trim();
            if (!CommonMethod.isMobileNO(buyerPhone)) {
                CommonMethod.showToast("请正确填写手机号码");

            } else {
                String goodsID = goods.getMasterID();
                String goodsCount = String.valueOf(num);

                // couponID is added only when a coupon is selected. isShare is "1" or "0", and
                // breakPrice is the value from the last refreshPage.
                Map<String, String> params = new HashMap<>();
                params.put("buyerPhone", buyerPhone);
                params.put("goodsID", goodsID);
                params.put("goodsCount", goodsCount);
                if (selectedCoupon != null) {
                    params.put("couponID", selectedCoupon.getId());

                }
                params.put("isShare", shared ? "1" : "0");
                params.put("breakPrice", String.valueOf(sharedBreakFloat));
                new SimpleRequest<HDData<HDCreateOrder>>(type, this, Request.Method.POST, UrlManager.getCreateOrderUrl(), getString(R.string.writing), params) {
                    @Override
                    public void onSuccess(HDData<HDCreateOrder> resp) {
                        HDCreateOrder order = resp.getData();
                        // A success response with no order only shows a toast. Otherwise the
                        // confirmation screen gets the order, goods, shared flag and discount, and
                        // this activity finishes.
                        if (order == null || order.getOrder() == null)
                            CommonMethod.showToast("下单失败");
                        else {
                            TActivityNavigation.startOrderConfirmActivity(OrderActivity.this, order.getOrder(), goods, false, shared, sharedBreakFloat);
                            OrderActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(HDData<HDCreateOrder> resp) {
                        super.onError(resp);
                        // Code 410 shows a loading dialog and fetches the config again from the
                        // server, then redraws, which rereads the shared-discount config. The user
                        // has to submit again. Any other code shows the server description or a
                        // network error.
                        if (resp.getCode() == 410) {
                            showLoadingDialog();
                            ConfigManager.get().getConfigFromServer(new ConfigManager.UpdateListener() {
                                @Override
                                public void afterUpdate() {
                                    // Posted through the activity's handler, and skipped when it
                                    // is null. An exception from refreshPage is logged so the
                                    // dialog still closes.
                                    if (OrderActivity.this.handler != null) {
                                        OrderActivity.this.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    refreshPage();
                                                } catch (Exception e) {
                                                    Log.e("createOrder410", "afterUpdate error", e);
                                                }
                                                closeDialog();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            String errorMsg = resp.getDesc();
                            if (TextUtils.isEmpty(errorMsg))
                                errorMsg = getString(R.string.net_error);
                            CommonMethod.showToast(errorMsg);
                        }
                    }
                };

            }
        } else {
            checkLoginSubmit();
        }
    }

    /**
     * Checks in this order: empty phone, invalid number, empty code. Only when all pass does it
     * log in, with an empty inviter code.
     */
    private void checkLoginSubmit() {
        if (TextUtils.isEmpty(phone)) {
            CommonMethod.showToast(getResources().getString(
                    R.string.input_phone_number));
        } else if (!CommonMethod.isMobileNO(edtPhone.getText().toString().trim())) {
            CommonMethod
                    .showToast(getString(R.string.input_correct_phone_number));
        } else if (TextUtils.isEmpty(code)) {
            CommonMethod.showToast(getResources().getString(
                    R.string.input_message_code_please));
        } else {
            loginByMobile(phone, code, "");

        }
    }

    /**
     * On success it saves the registration data, marks the user as logged in and posts
     * LoginSuccess on the event bus. It then calls preCreateOrder(true), which either completes
     * the submit or shows the chosen coupon.
     */
    private void loginByMobile(final String mobile, String code,
                               String inviterCode) {
        String url = UrlManager.getLoginByMobile();
        Type type = new TypeToken<HDData<HDLoginResult>>() {
        }.getType();

        Map<String, String> paramsString = new HashMap<String, String>();
        paramsString.put("mobile", mobile);
        paramsString.put("code", code);
        paramsString.put("inviterCode", inviterCode);
        new SimpleRequest<HDData<HDLoginResult>>(type, this, Request.Method.POST, url, getString(R.string.writing), paramsString) {
            @Override
            public void onSuccess(HDData<HDLoginResult> resp) {
                HDLoginResult data = resp.getData();
                if (data == null) {
                    CommonMethod.showToast("提交失败");
                } else {
                    CommonMethod.saveRegData(data, OrderActivity.this);
                    isLogin = true;
                    TApplication.getEventBus().post(new LoginSuccess());
                    phone = mobile;
                    preCreateOrder(true);
                }
            }

            @Override
            public void onResponse(HDData<HDLoginResult> response) {
                closeDialog();
                // Same routing as in getMessageCode: code 0 goes to onSuccess and any other code
                // to onError, after the dialog closes.
                if (response.getCode() == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDLoginResult> resp) {
                super.onError(resp);
                String errorMsg = resp.getDesc();
                if (TextUtils.isEmpty(errorMsg))
                    errorMsg = getString(R.string.net_error);
                CommonMethod.showToast(errorMsg);
            }
        };

    }

    /**
     * Redraws from the fields and also writes sharedBreakFloat and totalPriceValue, which the
     * submit reads. The coupon is subtracted first and the shared discount second, and a result at
     * or below zero is shown as 0.01. Example: total 30, coupon 10, discount 5 gives 20, then 15.
     * With a 30 coupon the result is -5, so 0.01 is shown.
     */
    private synchronized void refreshPage() {
        if (num <= 1) {
            numberMinus.setVisibility(View.INVISIBLE);
        } else {
            numberMinus.setVisibility(View.VISIBLE);
        }
        if (num >= max) {
            numberPlus.setVisibility(View.INVISIBLE);

        } else {
            numberPlus.setVisibility(View.VISIBLE);

        }
        // Filtered local list that shadows the field; its size drives the coupon row and the count
        // text.
        List<HDCoupon> availableCoupons = getAvailableCoupons();
        if (availableCoupons == null || availableCoupons.isEmpty()) {
            useCoupons.setVisibility(View.GONE);
        } else {
            useCoupons.setVisibility(View.VISIBLE);
        }

        unitPrice.setText(ViewDisplayUtils.getPriceString(goods.getNowPrice(), goods.getConsumerCount(), goods.getConsumerUnit()));
        title.setText(goods.getTitle());
        desc.setText(goods.getDescrip());
        number.setText(String.valueOf(num));
        String unit = "元";
        // totalPrice shows the pre-discount amount, while totalPriceBig shows the amount after
        // discounts.
        String totalPriceString = String.valueOf(originalTotalPrice);

        // A selected coupon keeps the coupon row visible even when the filtered list is empty;
        // with no selection the row shows how many coupons qualify.
        if (selectedCoupon != null) {
            useCoupons.setVisibility(View.VISIBLE);
            couponValue.setText("-"
                    + ViewDisplayUtils.removePointZero(selectedCoupon
                    .getCouponPrice()));
            totalPriceString = CommonMethod.bigDecimal_m_subtract_n(totalPriceString,
                    String.valueOf(selectedCoupon.getCouponPrice()));
        } else if (availableCoupons != null && !availableCoupons.isEmpty()) {
            couponValue.setText(availableCoupons.size() + "张可用");
        }
        OrderSharedBreak sharedBreak = ConfigManager.get()
                .getOrderSharedBreak();
        // Applies only when the config enables it and the order is shared. The amount is worked
        // out from the unit price, not the quantity total.
        if (sharedBreak.isAvailable() && shared) {
            sharedBreak_.setVisibility(View.VISIBLE);
            sharedBreakFloat = sharedBreak.getShareBreakPrice(goodsDetails
                    .getGoods().getNowPrice());
            sharedBreakValue.setText("-"
                    + String.valueOf(sharedBreakFloat));
        } else {
            sharedBreak_.setVisibility(View.GONE);
            sharedBreakFloat = 0;

        }

        // totalPriceValue is parsed again after the shared subtraction so that the zero check
        // below sees the final amount.
        totalPriceValue = Float.valueOf(totalPriceString);
        if (sharedBreakFloat > 0) {
            totalPriceString = CommonMethod.bigDecimal_m_subtract_n(
                    totalPriceString, String.valueOf(sharedBreakFloat));
            totalPriceValue = Float.valueOf(totalPriceString);
        }
        if (totalPriceValue <= 0)
            totalPriceString = "0.01";
        String totalWithUnit = ViewDisplayUtils
                .removePointZero(totalPriceString) + unit;
        totalPrice.setText("￥"
                + ViewDisplayUtils.removePointZero(originalTotalPrice));
        totalPriceBig.setText(getString(
                R.string.total) + totalWithUnit);

    }

    /**
     * Same steps as getCode, bound to a different view id.
     */
    @AutoInjector.ListenerInject({R.id.code})
    private void clickOnCode() {
        if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) {
            CommonMethod.showToast(getResources().getString(
                    R.string.input_phone_number));
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            getMessageCode(edtPhone.getText().toString());
        } else {
            CommonMethod.showToast(getString(R.string.net_error));
        }
    }

    /**
     * Same filter as autoSelectCoupon. It always returns a new list, empty rather than null.
     */
    private ArrayList<HDCoupon> getAvailableCoupons() {
        ArrayList<HDCoupon> coupons = new ArrayList<>();
        if (availableCoupons != null) {
            for (HDCoupon coupon : availableCoupons) {
                if (TextUtils.equals("notUse", coupon.getStatus()) && !(originalTotalPrice < coupon.getCanUsePrice()))
                    coupons.add(coupon);
            }
        }
        return coupons;
    }

    /**
     * Opens the coupon picker only when at least one coupon qualifies, passing the filtered list
     * and the id of the current selection, or null.
     */
    @AutoInjector.ListenerInject(R.id.use_coupons)
    private void clickOnCoupons() {
        if (availableCoupons != null && !availableCoupons.isEmpty()) {
            ArrayList<HDCoupon> coupons = getAvailableCoupons();
            if (!coupons.isEmpty()) {
                TActivityNavigation.startMyCouponsActivity(this, coupons, selectedCoupon == null ? null : selectedCoupon.getId(), REQUEST_AVAILABLE_COUPONS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AVAILABLE_COUPONS) {
            // RESULT_OK takes the "selectedCoupon" extra. Any other result, such as backing out,
            // clears the selection.
            if (resultCode == RESULT_OK) {
                selectedCoupon = data.getParcelableExtra("selectedCoupon");
            } else {
                selectedCoupon = null;
            }
            refreshPage();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending countdown tick so it does not run after the activity is destroyed.
        if (checkResend != null) {
            tvGetCode.removeCallbacks(checkResend);
        }
        super.onDestroy();
    }
}
