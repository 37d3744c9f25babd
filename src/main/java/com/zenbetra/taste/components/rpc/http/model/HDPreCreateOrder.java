/*
 * Holds one goods item and its list of coupons for an order about to be created, exposed through
 * getters only.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;

public class HDPreCreateOrder {
    private HDGoods goods;

    public HDGoods getGoods() {
        return goods;
    }

    private ArrayList<HDCoupon> couponList;

    public ArrayList<HDCoupon> getCouponList() {
        return couponList;
    }
}
