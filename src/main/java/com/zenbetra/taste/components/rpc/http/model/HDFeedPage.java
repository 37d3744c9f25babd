/*
 * One page of HDNotify feed entries, with string-keyed maps of HDArticle and HDUser beside the
 * list. It uses HDBasePage for the page and total fields.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页数据
 */
public class HDFeedPage extends HDBasePage {
    private List<HDNotify> list;
    /**
     * The articles and users are side tables looked up by string key, not stored in the list
     * order.
     */
    private Map<String, HDArticle> articles;
    private Map<String, HDUser> users;

    /**
     * Returns non-null collections with page and total set to 0, so callers can clear or add to
     * them before loading.
     */
    public static HDFeedPage empty(){
        HDFeedPage paged = new HDFeedPage();
        paged.setList(new ArrayList<HDNotify>());
        paged.setArticles(new HashMap<String, HDArticle>());
        paged.setUsers(new HashMap<String, HDUser>());
        paged.setPage(0);
        paged.setPageTotal(0);
        return paged;
    }

    public List<HDNotify> getList() {
        return list;
    }

    public void setList(List<HDNotify> list) {
        this.list = list;
    }

    public Map<String, HDArticle> getArticles() {
        return articles;
    }

    public void setArticles(Map<String, HDArticle> articles) {
        this.articles = articles;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

    public void setUsers(Map<String, HDUser> users) {
        this.users = users;
    }
}
