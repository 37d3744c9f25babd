/*
 * A subject's article page holds HDArticle entries, a string-keyed HDUser map and one
 * HDSubjectCounter. It builds on HDBasePage paging.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDSubjectPage extends HDBasePage {
    /**
     * Starts with empty collections, page 0 and total 0, so code can add to them before the first
     * load.
     */
    public static HDSubjectPage empty(){
        HDSubjectPage paged = new HDSubjectPage();
        paged.setList(new ArrayList<HDArticle>());
        paged.setUsers(new HashMap<String, HDUser>());
        // A fresh counter instead of null, so reading count before a response has loaded does not
        // need a null check.
        paged.setCount(new HDSubjectCounter());
        paged.setPage(0);
        paged.setPageTotal(0);
        return paged;
    }
    private List<HDArticle> list;
    private Map<String, HDUser> users;
    private HDSubjectCounter count;

    public List<HDArticle> getList() {
        return list;
    }

    public void setList(List<HDArticle> list) {
        this.list = list;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

    public void setUsers(Map<String, HDUser> users) {
        this.users = users;
    }

    public HDSubjectCounter getCount() {
        return count;
    }

    public void setCount(HDSubjectCounter count) {
        this.count = count;
    }
}
