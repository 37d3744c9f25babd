/*
 * Event carrying one HDOrder, set at construction and read only through getOrder.
 */
package com.zenbetra.taste.components.event;

import com.zenbetra.taste.components.rpc.http.model.HDOrder;

public class OrderStatusUpdate {

    HDOrder order;

    public OrderStatusUpdate(HDOrder order) {
        this.order = order;
    }

    public HDOrder getOrder() {
        return order;
    }
}
