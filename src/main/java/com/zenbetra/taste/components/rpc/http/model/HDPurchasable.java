/*
 * Describes how goods can be bought: a type string, a counter, a url and the goods. The two
 * constants are the string codes for type.
 */
package com.zenbetra.taste.components.rpc.http.model;

public class HDPurchasable {
    public String type;
    public HDGoodsCount counter;
    public String url;

    public HDGoods goods;

    public static final String TYPE_THIRD_PARTY = "1";
    public static final String TYPE_THIRD_SELF = "2";

}
