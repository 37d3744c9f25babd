package com.zenbetra.taste.components.rpc.http.model;

/**
 * Envelope of every HTTP reply: {"code":0,"desc":"","data":...}. Code 0 means success; any other
 * code carries its message in desc.
 */
public class HDData<T> {

    private int code;
    private String desc;
    private T data;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }
}
