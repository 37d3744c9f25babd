/*
 * Holds one page of replies, plus maps keyed by string for users and for referenced replies. It
 * also carries the paging position idx and a more flag.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDReplyPage {
    private List<HDReply> list;
    private Map<String, HDUser> users;
    private Map<String, HDReply> refers;

    public List<HDReply> getList() {
        return list;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

    public void setUsers(Map<String, HDUser> users) {
        this.users = users;
    }

    public Map<String, HDReply> getRefers() {
        return refers;
    }

    public int idx;
    public boolean more;

    /**
     * Builds a starting page with idx 0, more set to true, and empty non-null collections, so a
     * fresh page can be read without null checks.
     */
    public static HDReplyPage empty() {
        final HDReplyPage page = new HDReplyPage();
        page.idx = 0;
        page.more = true;
        page.list = new ArrayList<HDReply>();
        page.users = new HashMap<String, HDUser>();
        page.refers = new HashMap<String, HDReply>();
        return page;
    }
}
