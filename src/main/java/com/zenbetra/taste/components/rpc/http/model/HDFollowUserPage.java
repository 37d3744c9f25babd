/*
 * Extends the shared page base with a user list.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.List;

public class HDFollowUserPage extends HDBasePage {

    private List<HDUser> list;

    /**
     * Returns a page whose user list is a new empty ArrayList; page counters are not touched.
     */
    public static HDFollowUserPage empty() {
        HDFollowUserPage followUserPage = new HDFollowUserPage();
        followUserPage.setList(new ArrayList<>());
        return followUserPage;
    }

    public List<HDUser> getList() {
        return list;
    }

    public void setList(List<HDUser> list) {
        this.list = list;
    }
}
