package com.zenbetra.taste.components.rpc.http.model;

/**
 * Address of the message (TCP) server handed out by the route reply. pingInterval is in seconds.
 */
public class HDIMServer {

    private String ip;
    private int port;
    private int pingInterval;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getPingInterval() {
        return pingInterval;
    }
}
