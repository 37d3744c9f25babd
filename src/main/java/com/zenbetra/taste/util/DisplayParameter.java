/*
 * Builds image display settings from a size code: getDisPlayParameter maps the code to a base
 * width and height, records the screen density rounded to a whole number, and stores the url and
 * key. resizeJPG2WEBPImageUrl then multiplies the base size by that density and passes the url,
 * the key and the pixel size to UrlManager to get the request URL. The factory does not set the
 * listener or the postprocessor; callers attach them through the setters before the object is
 * used.
 */
package com.zenbetra.taste.util;

import zenbetra.com.pictureservice.fresco.OnCompleteListener;
import zenbetra.com.pictureservice.fresco.PicPostprocessor;

import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;

/**
 * 图片显示相关参数信息
 */
public class DisplayParameter {
    /**
     * Fields are package-private, so classes in this package can read them directly as well as
     * through the getters.
     */
    String url;
    String key;
    /**
     * Base size at density 1; multiplying by multiple gives the size in pixels.
     */
    float width1x;
    float height1x;
    float multiple;
    OnCompleteListener listener;
    PicPostprocessor postprocessor;

    /**
     * The width argument is a size code matched by the switch below, not a pixel width; each case
     * sets one base width and height pair.
     */
    public static DisplayParameter getDisPlayParameter(String url, String key, int width) {
        float specific_width1x = 0f;
        float specific_height1x = 0f;


        // A code with no case leaves both base sizes at 0, so the resized URL then asks for 0 by 0
        // pixels.
        switch (width) {
            case 100:
                specific_width1x = 320f;
                specific_height1x = 220f;
                break;
            case 101:
                specific_width1x = 320f;
                specific_height1x = 200f;
                break;
            case 102:
                specific_width1x = 160f;
                specific_height1x = 160f;
                break;
            case 103:            // 相关文章图 LIST 资源图尺寸 100*70
                specific_width1x = 100f;
                specific_height1x = 70f;
                break;

            case 104:
                specific_width1x = 375f;
                specific_height1x = 375f;
                break;
            case 105:
                specific_width1x = 375f;
                specific_height1x = 290f;
                break;
            case 106:
                specific_width1x = 290f;
                specific_height1x = 88f;
                break;
            case 107:
                specific_width1x = 355f;
                specific_height1x = 170f;
                break;

            case 108:
                specific_width1x = 126f;
                specific_height1x = 95f;
                break;
            case 109:
                specific_width1x = 126f;
                specific_height1x = 150f;
                break;
            case 110:
                specific_width1x = 90f;
                specific_height1x = 90f;
                break;

            case 111:
                specific_width1x = 300f;
                specific_height1x = 150f;
                break;
            case 112:
                specific_width1x = 355f;
                specific_height1x = 200f;
                break;
            case 114:
                specific_width1x = 300f;
                specific_height1x = 120f;
                break;
            case 115:
                specific_width1x = 300f;
                specific_height1x = 160f;
                break;
            case 116:
                specific_width1x = 115f;
                specific_height1x = 160f;
                break;
            case 117:
                specific_width1x = 155f;
                specific_height1x = 90f;
                break;
            case 118:
                specific_width1x = 300f;
                specific_height1x = 185f;
                break;
            case 119:
                specific_width1x = 120f;
                specific_height1x = 185f;
                break;
            case 120:
                specific_width1x = 300f;
                specific_height1x = 300f;
                break;
            case 121:
                specific_width1x = 105f;
                specific_height1x = 105f;
                break;
            case 122:
                specific_width1x = 145f;
                specific_height1x = 88f;
                break;
            case 123:
                specific_width1x = 145f;
                specific_height1x = 100f;
                break;
            case 124:
                specific_width1x = 145f;
                specific_height1x = 96f;
                break;
        }

        // The density is rounded to the nearest whole number, so 1.5 becomes 2 and 2.75 becomes 3;
        // on a device at 3, code 105 gives 1125 by 870 pixels.
        float multiple = TApplication.getContext().getResources().getDisplayMetrics().density;
        multiple = Math.round(multiple);
        DisplayParameter displayParameter = new DisplayParameter();
        displayParameter.setUrl(url);
        displayParameter.setKey(key);
        displayParameter.setWidth1x(specific_width1x);
        displayParameter.setHeight1x(specific_height1x);
        displayParameter.setMultiple(multiple);
        return displayParameter;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Each product is truncated to an int; for example, code 103 at density 2 requests 200 by 140.
     * The result depends on getDisPlayParameter or the setters having run first, because unset
     * sizes and an unset multiple default to 0.
     */
    public String resizeJPG2WEBPImageUrl() {

        return UrlManager.resizeJPG2WEBPImageUrl(this.url, this.key, (int) (width1x * multiple), (int) (height1x * multiple));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public float getWidth1x() {
        return width1x;
    }

    public void setWidth1x(float width1x) {
        this.width1x = width1x;
    }

    public float getHeight1x() {
        return height1x;
    }

    public void setHeight1x(float height1x) {
        this.height1x = height1x;
    }

    public float getMultiple() {
        return multiple;
    }

    public void setMultiple(float multiple) {
        this.multiple = multiple;
    }

    public OnCompleteListener getListener() {
        return listener;
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public PicPostprocessor getPostprocessor() {
        return postprocessor;
    }

    public void setPostprocessor(PicPostprocessor postprocessor) {
        this.postprocessor = postprocessor;
    }
}
