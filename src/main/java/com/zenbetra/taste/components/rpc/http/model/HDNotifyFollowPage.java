/*
 * Follow-notification page: a list of HDNotify with a string-keyed HDUser map, on top of
 * HDBasePage paging.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDNotifyFollowPage extends HDBasePage {
    private List<HDNotify> list;
    private Map<String, HDUser> users;

    /**
     * Unlike the other empty() methods, it does not set page or pageTotal, so those keep
     * HDBasePage's initial values.
     */
    public static HDNotifyFollowPage empty(){
        HDNotifyFollowPage paged = new HDNotifyFollowPage();
        paged.setList(new ArrayList<HDNotify>());
        paged.setUsers(new HashMap<String, HDUser>());
        return paged;
    }

    public List<HDNotify> getList() {
        return list;
    }

    public void setList(List<HDNotify> list) {
        this.list = list;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

    public void setUsers(Map<String, HDUser> users) {
        this.users = users;
    }
}
