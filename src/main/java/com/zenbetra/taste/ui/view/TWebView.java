/*
 * Hosts web pages in a bridge-enabled WebView and answers their named bridge calls: showing
 * screens, dialing, sharing, buying, binding a WeChat account, and handing out the signed-in user.
 * Every load through loadUrl or loadDataWithBaseURL records the page address in pageUrl and
 * registers the whole handler set again. pageUrl also changes when the custom client lets an http
 * or https link load in place. Only pages that isOwnPage accepts get the user and token. Login and
 * WeChat binding finish later: their bridge callbacks are kept in fields and answered from
 * event-bus events, which arrive only while the view is attached to a window.
 */
package com.zenbetra.taste.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.android.volley.Request;
import com.zenbetra.base.app.ChasingApplication;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.model.MyInfo;
import com.zenbetra.taste.app.model.h5.NativeShareItem;
import com.zenbetra.taste.components.event.LoginSuccess;
import com.zenbetra.taste.components.event.OrderStatusUpdate;
import com.zenbetra.taste.components.event.WXLogin;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentDetail;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsCount;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetails;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.components.rpc.http.model.HDOrder;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserDetail;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TWebView extends BridgeWebView {
    /**
     * Callback of a nativeRequestLogin call made while signed out, answered and cleared by the
     * LoginSuccess event; a second such call before login replaces the first.
     */
    private CallBackFunction nativeRequestLoginCallBackFunction;
    /**
     * Callback of a nativeBindWeixin call, kept across the WeChat auth round trip and answered
     * with an empty string only after the server stores the binding.
     */
    private CallBackFunction nativeBindWeixinCallBackFunction;
    /**
     * Address of the page the handlers answer, read by isOwnPage; null when a load had a null URL,
     * so user info is then withheld.
     */
    private String pageUrl;

    /**
     * Each constructor ends in initTWebView, so every instance uses the custom client whatever way
     * it is inflated.
     */
    public TWebView(Context context) {
        super(context);
        initTWebView();
    }

    public TWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTWebView();
    }

    public TWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTWebView();
    }

    /**
     * Installs the client that tracks pageUrl, routes bridge URLs and hands other schemes to apps;
     * setting another client later would drop those.
     */
    public void initTWebView() {
        setWebViewClient(new TBridgeWebViewClient());
    }

    @Override
    public void loadUrl(String url) {
        // Handlers and pageUrl are set before the load starts, so a page can call them as soon as
        // it runs.
        registerHandler(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        registerHandler(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // The base URL is what isOwnPage checks: "about:blank" counts as own content, while a null
        // base leaves pageUrl null and withholds user info.
        registerHandler(baseUrl);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    private void registerHandler(String url) {
        // The page the handlers answer; a script run in it doesn't change it.
        if (url == null || !url.startsWith("javascript:")) {
            pageUrl = url;
        }
        // Every load runs this again, so the handler set is registered anew each time. The first
        // handler gives an empty object when there is no token or the page is not the app's own;
        // otherwise it gives the cached user, detail and token as JSON.
        registerHandler("nativeGetUserInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (TextUtils.isEmpty(TApplication.getToken()) || !isOwnPage()) {
                    callBackFunction.onCallBack(new Gson().toJson(new NativeGetUserInfo()));
                } else {
                    NativeGetUserInfo userInfo = new NativeGetUserInfo();
                    userInfo.user = TApplication.getMyInfo().getUser();
                    userInfo.userDetail = TApplication.getMyInfo().getDetail();
                    userInfo.token = TApplication.getToken();
                    callBackFunction.onCallBack(new Gson().toJson(userInfo));
                }
            }

        });
        // Handlers that open a screen parse the JSON payload into a model and log instead when the
        // payload is empty; none of them answers the callback.
        registerHandler("nativeProfile", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (TextUtils.isEmpty(data)) {
                    Log.e("TWebView", "nativeProfile error:no user info");
                } else {
                    Gson gson = new Gson();
                    HDUser user = gson.fromJson(data, HDUser.class);
                    TActivityNavigation.startUserProfileActivity(getContext(), user, 0);
                }
            }

        });
        registerHandler("nativeGoods", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (TextUtils.isEmpty(data)) {
                    Log.e("TWebView", "nativeGoods error:no goods info");
                } else {
                    HDGoods goods = new Gson().fromJson(data, HDGoods.class);
                    TActivityNavigation.startGoodsDetailActivity(getContext(), goods);
                }
            }

        });
        registerHandler("nativeArticle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (TextUtils.isEmpty(data)) {
                    Log.e("TWebView", "nativeArticle error:no article info");
                } else {
                    HDArticle article = new Gson().fromJson(data, HDArticle.class);
                    TActivityNavigation.startArticleDetailActivity(getContext(), article);
                }
            }

        });
        registerHandler("nativeImageBrowser", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (TextUtils.isEmpty(data)) {
                    Log.e("TWebView", "nativeImageBrowser error:no image info");
                } else {
                    NativeImageBrowserInfo info = new Gson().fromJson(data, NativeImageBrowserInfo.class);
                    // Opens the browser at position idx within imgs, passing 0 and false as the
                    // fixed extra arguments.
                    TActivityNavigation.startImageBrowser(getContext(), 0, info.imgs, info.idx, false);
                }
            }

        });
        registerHandler("nativeGotoURL", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (TextUtils.isEmpty(data)) {
                    Log.e("TWebView", "nativeGotoURL error:no url info");
                } else {
                    NativeGotoURLInfo info = new Gson().fromJson(data, NativeGotoURLInfo.class);
                    TActivityNavigation.startHtml5(getContext(), info.title, info.url);
                }
            }

        });
        // Three outcomes: a foreign page gets an empty object at once, a signed-in user gets their
        // info at once, and otherwise the callback is stored and answered later by
        // onEventMainThread(LoginSuccess).
        registerHandler("nativeRequestLogin", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!isOwnPage()) {
                    callBackFunction.onCallBack(new Gson().toJson(new NativeGetUserInfo()));
                } else if (ViewDisplayUtils.isLogin(getContext())) {
                    NativeGetUserInfo userInfo = new NativeGetUserInfo();
                    userInfo.user = TApplication.getMyInfo().getUser();
                    userInfo.userDetail = TApplication.getMyInfo().getDetail();
                    userInfo.token = TApplication.getToken();
                    callBackFunction.onCallBack(new Gson().toJson(userInfo));
                } else {
                    nativeRequestLoginCallBackFunction = callBackFunction;
                }
            }
        });
        registerHandler("nativeTel", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (TextUtils.isEmpty(data)) {
                    Log.e("TWebView", "nativeTel error:no tel info");
                } else {
                    NativeTel tel = new Gson().fromJson(data, NativeTel.class);
                    CommonMethod.dial(getContext(), tel.mobile);
                }
            }

        });

        // The position comes in as lat and lng doubles; if they are absent from the JSON, Gson
        // leaves them at 0.
        registerHandler("nativeMap", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (TextUtils.isEmpty(data)) {
                    Log.e("TWebView", "nativeTel error:no position info");
                } else {
                    NativeMap map = new Gson().fromJson(data, NativeMap.class);
                    TActivityNavigation.startMapActivity(getContext(), map.title, map.subTitle, map.lat, map.lng);
                }
            }

        });
        registerHandler("nativeBuy", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // The payload's goods and counter are wrapped in one HDGoodsDetails, the form the
                // order screen takes.
                if (!TextUtils.isEmpty(data)) {
                    NativeBuy nativeBuy = new Gson().fromJson(data, NativeBuy.class);
                    HDGoodsDetails goodsDetails = new HDGoodsDetails();
                    goodsDetails.setGoods(nativeBuy.goods);
                    goodsDetails.setCount(nativeBuy.counter);
                    TActivityNavigation.startOrderActivity(getContext(), goodsDetails);
                }
            }

        });
        registerHandler("nativeOrder", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!TextUtils.isEmpty(data)) {
                    NativeOrder nativeOrder = new Gson().fromJson(data, NativeOrder.class);
                    HDOrder order = nativeOrder.order;
                    HDGoods goods = nativeOrder.goods;
                    if (order != null) {
                        // Status 1 opens the confirm screen, but only when goods came with the
                        // order; statuses 2 to 8 open the order detail; any other status, or a
                        // missing order, does nothing.
                        switch (order.getStatus()) {
                            case 1:
                                if (goods != null) {
                                    TActivityNavigation.startOrderConfirmActivity(getContext(), order, goods, true);
                                }
                                break;

                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                TActivityNavigation.startOrderDetailActivity(getContext(), order);
                                break;

                        }
                    }
                }
            }

        });
        registerHandler("nativeShare", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    NativeShareItem nativeShareItem = gson.fromJson(data, NativeShareItem.class);
                    ViewDisplayUtils.showShareDialog(getContext(), nativeShareItem);
                }
            }

        });
        registerHandler("nativeInvite", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                TActivityNavigation.startInviteActivity(getContext());
            }

        });
        registerHandler("nativeOrderList", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                TActivityNavigation.startMyOrdersActivity(getContext());
            }

        });
        registerHandler("nativeCoupon", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                TActivityNavigation.startMyCouponsActivity(getContext(), null, null, -1);
            }

        });
        registerHandler("nativeTenantProfile", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    HDTenant tenant = gson.fromJson(data, HDTenant.class);
                    TActivityNavigation.startTenantProfileActivity(getContext(), tenant);
                }
            }

        });

        // The host activity is finished before the event is posted, so the screen listening for
        // OrderStatusUpdate shows the new state after this page closes; a non-Activity context is
        // not finished.
        registerHandler("nativeOrderStatusUpdate", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    HDOrder order = gson.fromJson(data, HDOrder.class);
                    Context context = getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    TApplication.getEventBus().post(new OrderStatusUpdate(order));
                }
            }

        });


        // The payload only has to be non-empty; its content is not read. The callback is kept and
        // answered once the WXLogin event and the bind request succeed.
        registerHandler("nativeBindWeixin", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!TextUtils.isEmpty(data)) {
                    nativeBindWeixinCallBackFunction = callBackFunction;
                    startWXLogin();
                }
            }

        });

        registerHandler("nativeGotoFragment", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {

            }

        });
        registerHandler("nativeGotoFragment2", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Fetches the fragment detail for the payload's id with a GET, and opens the
                // detail screen only when the response carries data. Constructing the request is
                // the only call made here; the anonymous subclass supplies the response callback.
                if (!TextUtils.isEmpty(data)) {
                    FragmentInfo fragment = new Gson().fromJson(data, FragmentInfo.class);
                    Type type = new TypeToken<HDData<HDFragmentDetail>>() {
                    }.getType();
                    new SimpleRequest<HDData<HDFragmentDetail>>(type, Request.Method.GET,
                            UrlManager.getFragmentViewUrl(fragment.id)) {

                        @Override
                        public void onSuccess(HDData<HDFragmentDetail> resp) {
                            HDFragmentDetail playFragmentDetail = resp.getData();
                            if (playFragmentDetail != null) {
                                TActivityNavigation.startFragmentDetailActivity(null, TWebView.this.getContext(), playFragmentDetail);
                            }
                        }
                    };
                }
            }
        });

        registerHandler("nativePlayVideo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (!TextUtils.isEmpty(data)) {
                    VideoInfo videoInfo = new Gson().fromJson(data, VideoInfo.class);
                    TActivityNavigation.startVideoActivity(getContext(), videoInfo.title, videoInfo.videoURL);
                }
            }

        });
    }

    /**
     * Starts WeChat auth asking for the user-info scope; the result returns as a WXLogin event.
     * The state gets a random suffix, so each request carries a different value.
     */
    private void startWXLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_state_" + Math.random();
        TApplication.getWxApi().sendReq(req);
    }

    /**
     * The signed-in user and token go only to the app's own pages: those of its mobile web host,
     * and its own content loaded at about:blank.
     */
    private boolean isOwnPage() {
        return "about:blank".equals(pageUrl) || (pageUrl != null
                && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(UrlManager.HTML5_SERVER_ADDRESS).getHost()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach limits the onEventMainThread methods to the
        // time the view is on screen; an event posted while detached does not reach a stored
        // callback.
        TApplication.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TApplication.getEventBus().unregister(this);
    }

    /**
     * Answers the stored login callback with the now signed-in user and clears it, so a later
     * LoginSuccess does not answer the same page twice.
     */
    public void onEventMainThread(LoginSuccess loginSuccess) {
        if (nativeRequestLoginCallBackFunction != null) {
            NativeGetUserInfo userInfo = new NativeGetUserInfo();
            userInfo.user = TApplication.getMyInfo().getUser();
            userInfo.userDetail = TApplication.getMyInfo().getDetail();
            userInfo.token = TApplication.getToken();
            nativeRequestLoginCallBackFunction.onCallBack(new Gson().toJson(userInfo));
            nativeRequestLoginCallBackFunction = null;
        }
    }

    public void onEventMainThread(WXLogin wxLogin) {
        // Acts only while a bind is pending; WXLogin events with no response, or ones that come
        // when no bind was asked for, are ignored.
        if (wxLogin != null && wxLogin.getResp() != null && nativeBindWeixinCallBackFunction != null) {
            SendAuth.Resp resp = wxLogin.getResp();
            switch (resp.errCode) {
                case -2: // user cancelled
                    CommonMethod.showToast("绑定取消");
                    nativeBindWeixinCallBackFunction = null;
                    break;
                case 0: // ok
                    // On success the callback stays set until bindWX's request completes.
                    bindWX(resp.code, resp.lang, resp.country);
                    break;
                // Any other error code ends the pending bind with a failure toast.
                default:
                    CommonMethod.showToast("绑定失败");
                    nativeBindWeixinCallBackFunction = null;
                    break;
            }
        }
    }

    /**
     * Sends the auth code to the bind endpoint as a POST form. Null lang or country are sent as
     * empty strings.
     */
    private void bindWX(String code, String lang, String country) {
        Type classType = new TypeToken<HDData<HDLoginResult>>() {
        }.getType();
        String url = UrlManager.getBindWeixinUrl();
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("lang", lang == null ? "" : lang);
        map.put("country", country == null ? "" : country);
        // getContext() must be an Activity here, or the cast throws; the request uses it to show
        // the binding progress dialog.
        Activity activity = (Activity) getContext();
        new SimpleRequest<HDData<HDLoginResult>>(classType, activity, Request.Method.POST, url, getContext().getString(R.string.doing_bind), map) {

            @Override
            public void onSuccess(HDData<HDLoginResult> resp) {
                // The returned connector is put into the cached MyInfo and written to shared
                // preferences, so it persists after a restart. Only then is the page told, with an
                // empty string.
                HDLoginResult data = resp.getData();
                if (data != null && data.getConnector() != null) {
                    MyInfo myInfo = TApplication.getMyInfo();
                    myInfo.setConnector(data.getConnector());
                    TSharedPreferences.setMyInfo(ChasingApplication.getContext(), myInfo);
                    if (nativeBindWeixinCallBackFunction != null) {
                        nativeBindWeixinCallBackFunction.onCallBack("");
                        nativeBindWeixinCallBackFunction = null;
                    }
                } else {
                    // When there is no data or connector, only a toast is shown.
                    CommonMethod.showToast("绑定失败");
                }
            }

            @Override
            public void onResponse(HDData<HDLoginResult> response) {
                // The dialog closes first whatever the outcome. A code of 0 means success, and any
                // other code is treated as a server error.
                closeDialog();
                if (response.getCode() == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDLoginResult> resp) {
                super.onError(resp);
                // Shows the server's description, or the generic network error text when the
                // description is empty.
                String errorMsg = resp.getDesc();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = TWebView.this.getContext().getString(R.string.net_error);
                }
                CommonMethod.showToast(errorMsg);
            }
        };
    }

    /**
     * JSON shape returned to pages; its unset fields are left out by Gson, so an empty instance
     * serializes as "{}".
     */
    private class NativeGetUserInfo {
        HDUser user;
        HDUserDetail userDetail;
        String token;
    }

    /**
     * The classes below are the JSON shapes Gson fills from the handler payloads; their field
     * names must match the keys the pages send.
     */
    private class NativeGotoURLInfo {
        String title;
        String url;
    }

    private class NativeImageBrowserInfo {
        /**
         * Index into imgs of the image shown first.
         */
        int idx;
        List<String> imgs;
    }

    private class NativeTel {
        String mobile;
    }

    private class NativeMap {
        String title;
        String subTitle;
        double lat;
        double lng;
    }

    /**
     * counter is passed unchanged to HDGoodsDetails as the count.
     */
    private class NativeBuy {
        HDGoods goods;
        HDGoodsCount counter;
    }

    private class NativeOrder {
        HDOrder order;
        HDGoods goods;
    }

    private class VideoInfo {
        String title;
        String videoURL;
    }

    /**
     * Only id is read when the fragment is fetched.
     */
    private class FragmentInfo {
        String id;
        String type;
        String bid;
        String poiID;
        String title;
    }

    public class TBridgeWebViewClient extends BridgeWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The decoded form is used only for the external intent. If decoding fails on a bad
            // escape, the raw URL is used instead.
            String decodedUrl = url;
            try {
                decodedUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // A web link loads in place and becomes the page.
                pageUrl = url;
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("yy://return/")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("yy://")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // Any other scheme is opened by another app. For example, "geo:0,0?q=a%20b" is
                // decoded to "geo:0,0?q=a b" before it is parsed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedUrl));
                try {
                    Log.i("TWebView", "start intent with url:" + decodedUrl);
                    TWebView.this.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.e("TWebView", "start third party intent error,url:" + decodedUrl, e);
                }
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load, so a page with a bad certificate is never
            // shown.
            handler.cancel();
        }

    }

}
