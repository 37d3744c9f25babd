/*
 * Base page carrying a list of notifications, with a setter so subclasses' empty() factories can
 * install an empty list.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.List;

public class HDNotifyBasePage extends HDBasePage {

    private List<HDNotify> list;

    public List<HDNotify> getList() {
        return list;
    }

    public void setList(List<HDNotify> list) {
        this.list = list;
    }
}
