/*
 * Holds a picture's width and height and gives width divided by height, or 0 when either side is
 * 0.
 */
package com.zenbetra.taste.util;

public class PicInfo {
    // 图片的宽
    public float width = 0;
    // 图片的高
    public float height = 0;

    public float getAspectRatio() {
        float aspectRatio = 0f;

        if (width != 0f && height != 0f) {
            aspectRatio = width / height;
        }

        return aspectRatio;
    }
}
