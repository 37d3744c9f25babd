/*
 * Holds share settings: separate items for the WeChat timeline and for friend sharing, a page URL,
 * and a flag for opening in the browser.
 */
package com.zenbetra.taste.app.model.h5;

public class NativeShareItems {
    /**
     * Public field with no accessor, unlike the private fields below.
     */
    public String h5URL;
    private NativeShareItem wxTimeline;
    private NativeShareItem wxFriend;
    private boolean openInBrowser;
    public NativeShareItem getWxTimeline() {
        return wxTimeline;
    }

    public void setWxTimeline(NativeShareItem wxTimeline) {
        this.wxTimeline = wxTimeline;
    }

    public NativeShareItem getWxFriend() {
        return wxFriend;
    }

    public void setWxFriend(NativeShareItem wxFriend) {
        this.wxFriend = wxFriend;
    }

    public boolean isOpenInBrowser() {
        return openInBrowser;
    }

    public void setOpenInBrowser(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
    }
}
