/*
 * Extends the notify page base with string-keyed maps of articles and users.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息>动态提示的封装
 */
public class HDFeedNotifyPage extends HDNotifyBasePage {

    private Map<String, HDArticle> articles;
    private Map<String, HDUser> users;

    /**
     * Builds a page with an empty list through the inherited setList, empty article and user maps,
     * and page and pageTotal set to 0.
     */
    public static HDFeedNotifyPage empty() {
        HDFeedNotifyPage page = new HDFeedNotifyPage();
        page.setList(new ArrayList<>());
        page.articles = new HashMap<>();
        page.users = new HashMap<>();
        page.pageTotal = 0;
        page.page = 0;
        return page;
    }

    public Map<String, HDArticle> getArticles() {
        return articles;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

}
