// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory and the IWXAPI it makes.
// No WeChat app exists here, so sendReq answers as the WeChat app would, by starting the app's
// <package>.wxapi.WXEntryActivity (WXPayEntryActivity for pay, when the app has one) with the answer
// in the intent: sign-in succeeds with a fresh code for this phone's one WeChat account
// ("account.nonce", the account kept in the stand-in's own preferences), a share succeeds, a payment
// is not made (errCode ERR_USER_CANCEL).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.Locale;
import java.util.UUID;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored in this stub, while the WeChat SDK, when it is true, checks
        // the signing certificate of the WeChat app.
        return new StandInWXAPI(context.getApplicationContext(), appId);
    }

    private static class StandInWXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        StandInWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Fixed true in this stub, where the WeChat SDK checks that the WeChat app is
            // installed.
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // Fixed true too; the SDK checks the installed WeChat version.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.errCode = BaseResp.ErrCode.ERR_OK;
                auth.code = account() + "." + UUID.randomUUID().toString().replace("-", "");
                auth.state = ((SendAuth.Req) req).state;
                auth.lang = Locale.getDefault().toString();
                auth.country = Locale.getDefault().getCountry();
                resp = auth;
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
            } else if (req instanceof PayReq) {
                PayResp pay = new PayResp();
                pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                pay.prepayId = ((PayReq) req).prepayId;
                pay.extData = ((PayReq) req).extData;
                resp = pay;
            } else {
                return false;
            }

            Bundle extras = new Bundle();
            resp.toBundle(extras);
            extras.putString("_wxapi_appid", appId);
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            if (!(req instanceof PayReq) || context.getPackageManager().resolveActivity(intent, 0) == null) {
                intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            }
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            return true;
        }

        /** The WeChat account signed in on this phone, made on the first sign-in. */
        private String account() {
            SharedPreferences prefs = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
            if (!prefs.contains("account")) {
                prefs.edit().putString("account", "wx" + UUID.randomUUID().toString().replace("-", "")).commit();
            }
            return prefs.getString("account", null);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("_wxapi_command_type")) {
                return false;
            }
            BaseResp resp;
            // Only answers are read here; this stub never calls onReq, where the WeChat SDK also
            // hands requests coming from WeChat to onReq.
            switch (extras.getInt("_wxapi_command_type")) {
                case SendAuth.COMMAND_TYPE:
                    resp = new SendAuth.Resp();
                    break;
                case SendMessageToWX.COMMAND_TYPE:
                    resp = new SendMessageToWX.Resp();
                    break;
                case PayReq.COMMAND_TYPE:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
