/*
 * Holds one piece of article content in four public string fields, plus four string constants for
 * values of type.
 */
package com.zenbetra.taste.components.rpc.http.model;

public class HDArticleSubContent {
    public String type;
    public String value;
    public String name;
    public String alt;

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMG = "img";
    public static final String TYPE_GOODS = "goods";
    public static final String TYPE_TENANT = "tenant";
}
