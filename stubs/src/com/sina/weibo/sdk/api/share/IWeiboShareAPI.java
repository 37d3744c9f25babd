// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI (what WBEntryActivity calls).
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
