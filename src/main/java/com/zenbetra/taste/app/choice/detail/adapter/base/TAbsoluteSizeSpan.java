/*
 * AbsoluteSizeSpan that also carries public start and end positions set by its callers.
 */
package com.zenbetra.taste.app.choice.detail.adapter.base;

import android.text.style.AbsoluteSizeSpan;

public class TAbsoluteSizeSpan extends AbsoluteSizeSpan {
    public int start, end;
    public TAbsoluteSizeSpan(int size) {
        super(size);
    }
}
