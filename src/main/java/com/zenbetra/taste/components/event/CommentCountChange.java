/*
 * Event whose newValue stays zero until the sender assigns it.
 */
package com.zenbetra.taste.components.event;

/**
 * 评论数变化
 */
public class CommentCountChange {

    public int newValue;

    public CommentCountChange() {
    }
}
