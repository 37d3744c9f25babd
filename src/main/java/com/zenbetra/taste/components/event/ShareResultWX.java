/*
 * Event wrapping a SendMessageToWX.Resp from the WeChat SDK, which is read-only after
 * construction.
 */
package com.zenbetra.taste.components.event;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class ShareResultWX {

    private SendMessageToWX.Resp resp;

    public ShareResultWX(SendMessageToWX.Resp resp) {
        this.resp = resp;
    }

    public SendMessageToWX.Resp getResp() {
        return resp;
    }
}
