/*
 * Builds an empty system notification page with an empty list and page and pageTotal at 0; all
 * other state is inherited from HDNotifyBasePage.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;

public class HDSysNotifyPage extends HDNotifyBasePage {
    public static HDSysNotifyPage empty() {
        final HDSysNotifyPage tmp = new HDSysNotifyPage();
        tmp.setList(new ArrayList<HDNotify>());
        tmp.pageTotal = 0;
        tmp.page = 0;
        return tmp;
    }
}
