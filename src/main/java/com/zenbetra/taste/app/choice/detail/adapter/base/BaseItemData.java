/*
 * List item model whose subclasses each report their own VIEW_TYPE.
 */
package com.zenbetra.taste.app.choice.detail.adapter.base;

public abstract class BaseItemData {
    
    public abstract VIEW_TYPE getViewType();

}
