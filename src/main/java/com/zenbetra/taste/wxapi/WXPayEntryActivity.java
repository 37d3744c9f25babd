package com.zenbetra.taste.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.event.WXPayResult;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Callback activity the WeChat SDK opens with the result of a pay request (WeChat pay answers only
 * to the app's wxapi.WXPayEntryActivity). It posts the response as WXPayResult and finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TApplication.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            TApplication.getEventBus().post(new WXPayResult((PayResp) resp));
        }
        finish();
    }
}
