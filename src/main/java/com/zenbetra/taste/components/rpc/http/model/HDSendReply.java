/*
 * Wraps one HDReply and exposes it through a single getter.
 */
package com.zenbetra.taste.components.rpc.http.model;

public class HDSendReply {
    private HDReply reply;

    public HDReply getReply() {
        return reply;
    }
}
