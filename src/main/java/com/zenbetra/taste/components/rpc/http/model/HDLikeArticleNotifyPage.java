/*
 * Notification page for article likes that pairs the inherited notify list with string-keyed
 * article and user maps.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HDLikeArticleNotifyPage extends HDNotifyBasePage {

    /**
     * Package-private, so other classes in this package can reach these maps without the getters.
     */
    Map<String,HDArticle> articles;
    Map<String,HDUser> users;

    /**
     * Returns a page whose notify list and both maps are empty and non-null.
     */
    public static HDLikeArticleNotifyPage empty(){
        HDLikeArticleNotifyPage empty = new HDLikeArticleNotifyPage();
        empty.setList(new ArrayList<HDNotify>());
        empty.articles = new HashMap<String,HDArticle>();
        empty.users = new HashMap<String,HDUser>();
        return empty;
    }

    public Map<String, HDArticle> getArticles() {
        return articles;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }
}
