package com.zenbetra.taste.ui.imagebrower;

import java.io.Serializable;

/**
 * One image of the browser: its path or URL. Serializable, so a list of them travels as an intent
 * extra.
 */
public class ImageBean implements Serializable {

    public String path;

    public ImageBean(String path) {
        this.path = path;
    }
}
