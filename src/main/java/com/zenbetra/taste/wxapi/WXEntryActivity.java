/*
 * Receives WeChat SDK results: onCreate hands the launching intent to the shared API object from
 * TApplication, which calls back onReq or onResp here. onResp republishes login and share
 * responses on the application event bus as WXLogin and ShareResultWX events, shows a toast for
 * share outcomes, and finishes the activity in each branch.
 */
package com.zenbetra.taste.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.event.ShareResultWX;
import com.zenbetra.taste.components.event.WXLogin;
import com.zenbetra.taste.util.CommonMethod;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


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
        // Stays empty except in the share branch, the only place it is shown.
        String msg = "";
        if (resp instanceof SendAuth.Resp) {//登录
            SendAuth.Resp response = (SendAuth.Resp) resp;
            TApplication.getEventBus().post(new WXLogin(response));

            finish();
        } else if (resp instanceof SendMessageToWX.Resp) {//分享
            SendMessageToWX.Resp response = (SendMessageToWX.Resp) resp;
            TApplication.getEventBus().post(new ShareResultWX(response));

            // Toast text depends on errCode: one message for ERR_OK, one for ERR_USER_CANCEL, and
            // any other code gets the failure message.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    msg = "分享成功";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    msg = "分享取消";
                    break;
                default:
                    msg = "分享失败";
                    break;
            }

            CommonMethod.showToast(msg);
            finish();
        } else {
            finish();
        }

    }
}
