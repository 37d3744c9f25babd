package com.zenbetra.taste.components.rpc.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay parameters for one order, as WeChat names them. "package" is a Java keyword, so its
 * field is package_.
 */
public class HDWXPrePay {

    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String package_;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackage_() {
        return package_;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
