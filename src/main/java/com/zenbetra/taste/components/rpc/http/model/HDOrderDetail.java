/*
 * Order detail response holding an order, its goods, area, counters, HTML content and consumption
 * codes. Only the goods, the HTML content and the order have getters, and the class is not
 * Parcelable.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.List;

public class HDOrderDetail {
    private HDOrder order;
    private HDGoods goods;
    private HDArea area;
    private HDGoodsCount count;
    private String htmlContent;
    private String canByg;
    private boolean master;
    private List<HDConsumptionCode> consumptionCodes;

    public HDGoods getGoods() {
        return goods;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public HDOrder getOrder() {
        return order;
    }
}
