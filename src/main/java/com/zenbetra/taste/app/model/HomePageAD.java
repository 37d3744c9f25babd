package com.zenbetra.taste.app.model;

import android.text.TextUtils;

import com.zenbetra.taste.app.choice.ChoiceAdapter;

/**
 * The banner ad of the choice list, from the AD_FEED_BANNER config. width and height give the
 * image's proportions; a tap opens url titled title, after a login when needLogin is 1.
 */
public class HomePageAD implements ChoiceAdapter.ChoiceObject {

    private String imgURL;
    private int width;
    private int height;
    private String title;
    private String url;
    private int needLogin;
    private transient String tagName;

    /**
     * An ad can be shown only with an image and both of its sides.
     */
    public boolean available() {
        return !TextUtils.isEmpty(imgURL) && width > 0 && height > 0;
    }

    public String getImgURL() {
        return imgURL;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    @Override
    public HomePageAD setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public String getTagName() {
        return tagName;
    }
}
