/*
 * Receives the outcome of a Weibo share: it passes its intent to the application's share API with
 * itself as the callback, and onResponse shows a toast for the result and closes the activity.
 */
package com.zenbetra.taste.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jiajixin.nuwa.Hack;

import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.util.CommonMethod;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WBEntryActivity extends Activity implements IWeiboHandler.Response{

    public WBEntryActivity() {
        Class<Hack> c = Hack.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TApplication.getWbShareApi().handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate handles only the launching intent, so a response delivered to an already
        // running instance is handled here.
        TApplication.getWbShareApi().handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // A null response closes the activity without a toast.
        if(baseResp == null){
            finish();
        } else {
            String msg = null;
            // Code 0 gives the success message, 1 the cancelled message, and any other code the
            // failure message.
            switch (baseResp.errCode) {
                case 0:
                    msg = "分享成功";
                    break;
                case 1:
                    msg = "分享取消";
                    break;
                default:
                    msg = "分享失败";
                    break;
            }
            CommonMethod.showToast(msg);
            finish();
        }
    }
}
