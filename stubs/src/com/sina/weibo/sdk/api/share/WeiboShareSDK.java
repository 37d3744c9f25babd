// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. No Weibo app exists here;
// the API only reads a share answer from an intent (extras "_weibo_resp_errcode", "_weibo_resp_errstr",
// "_weibo_transaction") and hands it to the handler.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = extras.getInt("_weibo_resp_errcode");
                resp.errMsg = extras.getString("_weibo_resp_errstr");
                resp.transaction = extras.getString("_weibo_transaction");
                handler.onResponse(resp);
                return true;
            }
        };
    }
}
