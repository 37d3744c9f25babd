package com.zenbetra.taste.components.rpc.http.model;

/**
 * Address of the REST server handed out by the route reply.
 */
public class HDRestServer {

    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
