/*
 * Event pairing a string key with a GoodsTag; both are fixed at construction and read through
 * getters.
 */
package com.zenbetra.taste.components.event;

import com.zenbetra.taste.app.model.GoodsTag;

public class ExclusiveTagChange {


    GoodsTag goodsTag;
    String key;

    public ExclusiveTagChange(String key, GoodsTag goodsTag) {
        this.key = key;
        this.goodsTag = goodsTag;
    }

    public String getKey() {
        return key;
    }

    public GoodsTag getGoodsTag() {
        return goodsTag;
    }
}
