/*
 * Extends the shared page base with a list of users.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.List;

public class HDFansListPage extends HDBasePage {

    private List<HDUser> list;

    /**
     * Gives an empty, non-null user list and sets page and pageTotal to 0.
     */
    public static HDFansListPage empty() {
        HDFansListPage fansList = new HDFansListPage();
        fansList.list = new ArrayList<>();
        fansList.page = 0;
        fansList.pageTotal = 0;
        return fansList;
    }

    public List<HDUser> getList() {
        return list;
    }

    public void setList(List<HDUser> list) {
        this.list = list;
    }
}
