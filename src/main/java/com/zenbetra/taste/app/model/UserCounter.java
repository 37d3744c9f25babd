package com.zenbetra.taste.app.model;

import cn.jiajixin.nuwa.Hack;

/**
 * Read-only per-user counters. Nothing here assigns them, so a fresh instance reports zero for all
 * three.
 */
public class UserCounter {

    private int unPayOrders;       // number of unpaid orders.
    private int canUseCoupons;     // number of coupons that can be used.
    private float allRedPack;           // total red packet amount.

    public UserCounter() {
        Class<Hack> c = Hack.class;
    }

    public int getUnPayOrders() {
        return unPayOrders;
    }

    public int getCanUseCoupons() {
        return canUseCoupons;
    }

    public float getAllRedPack() {
        return allRedPack;
    }
}
