// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. There is no Alipay app or account here,
// so no payment is ever made: pay() answers in the SDK's result format with resultStatus 6001
// (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * No Alipay account is signed in on this device.
     */
    public boolean checkAccountIfExist() {
        return false;
    }

    /**
     * Blocks like the SDK call (run it off the main thread) and returns an unpaid result.
     */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
