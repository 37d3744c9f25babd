/*
 * Extends the notify page base with a string-keyed map of users that has a getter and setter.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息>关注的封装
 */
public class HDFollowNotifyPage extends HDNotifyBasePage {

    private Map<String, HDUser> users;

    /**
     * Sets both the inherited list and the user map through setters, so neither is null on the
     * returned page.
     */
    public static HDFollowNotifyPage empty() {
        HDFollowNotifyPage followNotifyPage = new HDFollowNotifyPage();
        followNotifyPage.setList(new ArrayList<>());
        followNotifyPage.setUsers(new HashMap<>());
        return followNotifyPage;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

    public void setUsers(Map<String, HDUser> users) {
        this.users = users;
    }

}
