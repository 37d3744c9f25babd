/*
 * Event that keeps only the constructor's second argument as the checked tab id; the first is
 * ignored.
 */
package com.zenbetra.taste.components.event;

public class ProfileTabChange {

    int checkTabId;

    public ProfileTabChange(int id, int checkId) {
        this.checkTabId = checkId;
    }

    public int getCheckTabId() {
        return checkTabId;
    }
}
