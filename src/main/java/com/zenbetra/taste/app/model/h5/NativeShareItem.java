package com.zenbetra.taste.app.model.h5;

/**
 * What an H5 page asks to share: title, description, link and icon url.
 */
public class NativeShareItem {
    private String title;
    private String desc;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
