/*
 * Event wrapping a WeChat SDK PayResp, read through getPesp and never replaced.
 */
package com.zenbetra.taste.components.event;

import com.tencent.mm.sdk.modelpay.PayResp;

public class WXPayResult {

    PayResp pesp;

    public WXPayResult(PayResp pesp) {
        this.pesp = pesp;
    }

    public PayResp getPesp() {
        return pesp;
    }
}
