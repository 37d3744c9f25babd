package com.zenbetra.base.connection.tcp;

/**
 * One frame of the TCP channel. Outgoing messages carry their own "\r\n" terminator; incoming ones
 * are single lines with the terminator removed.
 */
public class Packet {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
