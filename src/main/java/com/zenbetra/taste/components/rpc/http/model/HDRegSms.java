/*
 * Holds a mobile number with interval, times and a last send time in milliseconds; it declares no
 * methods.
 */
package com.zenbetra.taste.components.rpc.http.model;

public class HDRegSms {
    private String mobile;
    private int interval;
    private int times;
    private long lastSendTimeMillis;
}
