/*
 * Page of liked goods with a string-keyed user map and an HDUserCounter. empty() gives a page with
 * empty collections and a freshly built counter.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDLikeGoodsPage extends HDBasePage {

    private List<HDGoods> list;
    private Map<String, HDUser> users;
    private HDUserCounter counter;

    public static HDLikeGoodsPage empty() {
        HDLikeGoodsPage page = new HDLikeGoodsPage();
        page.list = new ArrayList<HDGoods>();
        page.users = new HashMap<String, HDUser>();
        // The counter is built with its no-argument constructor, so getCount does not return null
        // on a page from empty().
        page.counter = new HDUserCounter();
        return page;
    }

    public List<HDGoods> getList() {
        return list;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

    /**
     * Returns the field counter, despite the getter's name.
     */
    public HDUserCounter getCount() {
        return counter;
    }
}
