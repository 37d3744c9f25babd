/*
 * Extends the notify page base with four string-keyed maps of users, articles, replies and refers.
 * empty gives a page with an empty list and empty maps.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息>评论的封装
 */
public class HDCommentNotifyPage extends HDNotifyBasePage {

    private Map<String, HDUser> users;
    private Map<String, HDArticle> articles;
    private Map<String, HDReply> replies;
    private Map<String, HDReply> refers;

    /**
     * Sets the list through the inherited setList and leaves page counters at whatever
     * HDNotifyBasePage initializes them to, unlike HDFeedNotifyPage.empty which zeroes them.
     */
    public static final HDCommentNotifyPage empty() {
        HDCommentNotifyPage page = new HDCommentNotifyPage();
        page.setList(new ArrayList<>());
        page.users = new HashMap<>();
        page.articles = new HashMap<>();
        page.replies = new HashMap<>();
        page.refers = new HashMap<>();
        return page;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

    public Map<String, HDArticle> getArticles() {
        return articles;
    }

    public Map<String, HDReply> getReplies() {
        return replies;
    }

    public Map<String, HDReply> getRefers() {
        return refers;
    }
}
