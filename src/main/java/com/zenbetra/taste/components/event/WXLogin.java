/*
 * Event wrapping a SendAuth.Resp from the WeChat SDK, which is read-only after construction.
 */
package com.zenbetra.taste.components.event;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXLogin {

    private SendAuth.Resp resp;

    public WXLogin(SendAuth.Resp resp) {
        this.resp = resp;
    }

    public SendAuth.Resp getResp() {
        return resp;
    }
}
