/*
 * One page of a goods listing, with side maps of areas, counters and buy flags keyed by string.
 * empty() gives a page that holds no items but has no null collections.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDGoodsPage extends HDBasePage {

    private Map<String, HDArea> areas;
    private List<HDGoods> list;
    private Map<String, HDGoodsCount> counts;
    private Map<String, String> canBuy;

    /**
     * Builds a page whose collections are empty but not null and whose page and pageTotal are 0.
     * Callers can then iterate it without null checks when no response is at hand.
     */
    public static HDGoodsPage empty() {
        HDGoodsPage page = new HDGoodsPage();
        page.areas = new HashMap<String, HDArea>();
        page.list = new ArrayList<HDGoods>();
        page.counts = new HashMap<String, HDGoodsCount>();
        page.canBuy = new HashMap<String, String>();
        page.pageTotal = 0;
        page.page = 0;
        return page;
    }

    public Map<String, HDArea> getAreas() {
        return areas;
    }

    public List<HDGoods> getList() {
        return list;
    }

    public Map<String, HDGoodsCount> getCounts() {
        return counts;
    }

    /**
     * Returns the map stored in the field canBuy.
     */
    public Map<String, String> getCanBuyMap() {
        return canBuy;
    }
}
