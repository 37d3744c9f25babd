/*
 * Page of orders plus a string-keyed goods map.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDOrderPage extends HDBasePage {

    private List<HDOrder> list;
    private Map<String, HDGoods> goodsMap;

    /**
     * Returns a page whose list and goods map are both empty rather than null.
     */
    public static HDOrderPage empty() {
        HDOrderPage page = new HDOrderPage();
        page.list = new ArrayList<HDOrder>();
        page.goodsMap = new HashMap<String, HDGoods>();
        return page;
    }

    public List<HDOrder> getList() {
        return list;
    }

    public Map<String, HDGoods> getGoodsMap() {
        return goodsMap;
    }
}
