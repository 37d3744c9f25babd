package com.zenbetra.taste.components.rpc.http.model;

/**
 * State of the coupon an invited user received: "notUse", "used" or "expire".
 */
public class HDCouponLog {

    private String status;

    public String getStatus() {
        return status;
    }
}
