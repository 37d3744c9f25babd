/*
 * Base for detail list items; each subclass reports its VIEW_TYPE.
 */
package com.zenbetra.taste.app.recommend.detail.adapter.base;

public abstract class BaseItemData {

    public abstract VIEW_TYPE getViewType();
}
