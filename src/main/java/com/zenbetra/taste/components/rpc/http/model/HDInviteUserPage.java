/*
 * Page of invited users that adds a string-keyed map of coupon logs to the user list held by
 * HDBaseUserPage.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HDInviteUserPage extends HDBaseUserPage {

    private Map<String, HDCouponLog> couponLogs;

    /**
     * The list is set through the inherited setter, and both collections start empty, not null.
     */
    public static HDInviteUserPage empty() {
        HDInviteUserPage page = new HDInviteUserPage();
        page.setList(new ArrayList<HDUser>());
        page.couponLogs = new HashMap<String, HDCouponLog>();
        return page;
    }

    public Map<String, HDCouponLog> getCouponLogs() {
        return couponLogs;
    }

}
