/*
 * Pixel-size AbsoluteSizeSpan that also carries public start and end offsets, left at 0 until a
 * caller sets them.
 */
package com.zenbetra.taste.app.recommend.detail.adapter.base;

import android.text.style.AbsoluteSizeSpan;

public class TAbsoluteSizeSpan extends AbsoluteSizeSpan {

    public TAbsoluteSizeSpan(int size) {
        super(size);
    }

    public int start;
    public int end;

}
