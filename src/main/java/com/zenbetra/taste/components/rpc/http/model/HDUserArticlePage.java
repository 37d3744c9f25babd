/*
 * Holds one page of a user's articles with that user, a user map keyed by string, a counter object
 * and a follow value. Paging fields come from HDBasePage.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户文章页面
 */
public class HDUserArticlePage extends HDBasePage {
    private List<HDArticle> list;
    private HDUserCounter count;
    private HDUserCounter counter;
    private Map<String, HDUser> users;
    private HDUser user;
    private int follow;

    public List<HDArticle> getList() {
        return list;
    }

    /**
     * The counters may arrive in either count or counter. count is returned when non-null;
     * otherwise counter is returned, which may itself be null.
     */
    public HDUserCounter getCount() {
        return count != null ? count : counter;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

    public HDUser getUser() {
        return user;
    }

    public int getFollow() {
        return follow;
    }

    /**
     * Builds an empty page. Both counters get new instances so getCount never returns null here,
     * and page and pageTotal are 0; user stays null and follow stays 0.
     */
    public static HDUserArticlePage empty() {
        final HDUserArticlePage page = new HDUserArticlePage();
        page.list = new ArrayList<HDArticle>();
        page.users = new HashMap<String, HDUser>();
        page.count = new HDUserCounter();
        page.counter = new HDUserCounter();
        page.page = 0;
        page.pageTotal = 0;
        return page;
    }
}
