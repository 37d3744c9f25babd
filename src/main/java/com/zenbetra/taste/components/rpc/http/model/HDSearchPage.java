/*
 * Holds one page of search results: a goods list, plus areas and goods counts in maps keyed by
 * string. Paging fields come from HDBasePage.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDSearchPage extends HDBasePage {
    private List<HDGoods> list;
    private Map<String, HDArea> areas;
    private Map<String, HDGoodsCount> counts;

    public List<HDGoods> getList() {
        return list;
    }

    public Map<String, HDArea> getAreas() {
        return areas;
    }

    public Map<String, HDGoodsCount> getCounts() {
        return counts;
    }

    /**
     * Returns a page whose list and maps are empty but never null; the inherited HDBasePage fields
     * keep their defaults.
     */
    public static HDSearchPage empty() {
        final HDSearchPage page = new HDSearchPage();
        page.list = new ArrayList<HDGoods>();
        page.areas = new HashMap<String, HDArea>();
        page.counts = new HashMap<String, HDGoodsCount>();
        return page;
    }
}
