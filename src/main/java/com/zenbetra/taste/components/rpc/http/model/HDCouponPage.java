/*
 * Extends the shared page base with a list of coupons.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.List;

public class HDCouponPage extends HDBasePage {

    List<HDCoupon> list;

    /**
     * Returns a page with an empty, non-null coupon list; other fields keep their defaults.
     */
    public static HDCouponPage empty(){
        HDCouponPage couponPage = new HDCouponPage();
        couponPage.setList(new ArrayList<>());
        return couponPage;
    }

    public List<HDCoupon> getList() {
        return list;
    }

    public void setList(List<HDCoupon> list) {
        this.list = list;
    }
}
