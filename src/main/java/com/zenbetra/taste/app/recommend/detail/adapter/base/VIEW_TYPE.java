/*
 * Row kinds of the detail list, with a lookup from int back to constant by ordinal, so reordering
 * or inserting constants changes what each stored ordinal means.
 */
package com.zenbetra.taste.app.recommend.detail.adapter.base;

public enum VIEW_TYPE {
    HEADER_IMAGE,

    TITLE,
    USER,
    COUPON_PACKET,
    PARAGRAPH_TITLE,
    CONTENT_TEXT,
    CONTENT_IMAGE,
    GOODS,
    TENANT,
    GOODS_SUMMARY,

    DIVIDING,
    ENDING,
    EXCLUSIVE_TAG,

    COMMENT_COUNT,
    COMMENT_ITEM,
    MORE,
    NO_MORE,

    ;

    /**
     * Scans values() for a matching ordinal, e.g. 1 gives TITLE; anything outside 0 to 16 returns
     * null.
     */
    public static VIEW_TYPE fromOrdinal(int ordinal) {
        for (VIEW_TYPE type : VIEW_TYPE.values()) {
            if (type.ordinal() == ordinal) {
                return type;
            }
        }
        return null;
    }
}
