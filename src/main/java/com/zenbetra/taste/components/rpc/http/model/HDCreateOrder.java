/*
 * Wraps the order returned after creating an order, readable through one getter.
 */
package com.zenbetra.taste.components.rpc.http.model;

/**
 * 创建订单 返回数据
 */
public class HDCreateOrder {

    private HDOrder order;

    public HDOrder getOrder() {
        return order;
    }

}
