/*
 * Page of liked tenants plus an HDUserCounter. empty() fills both, with an empty list and a new
 * counter, so neither getter returns null on such a page.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.List;

public class HDLikeTenantPage extends HDBasePage {
    private List<HDTenant> list;
    private HDUserCounter counter;

    public static HDLikeTenantPage empty() {
        HDLikeTenantPage page = new HDLikeTenantPage();
        page.list = new ArrayList<HDTenant>();
        page.counter = new HDUserCounter();
        return page;
    }

    public HDUserCounter getCounter() {
        return counter;
    }

    public List<HDTenant> getList() {
        return list;
    }
}
