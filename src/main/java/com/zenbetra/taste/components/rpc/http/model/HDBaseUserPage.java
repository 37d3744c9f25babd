/*
 * Extends the shared page base with a list of users that has a plain getter and setter.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.List;

public class HDBaseUserPage extends HDBasePage {

    private List<HDUser> list;

    public List<HDUser> getList() {
        return list;
    }

    public void setList(List<HDUser> list) {
        this.list = list;
    }

}
