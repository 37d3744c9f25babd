package com.zenbetra.base.connection.tcp;

/**
 * Host name and port of a server, with the exception of the last failed attempt to reach it.
 */
public class HostAddress {

    private final String fqdn;
    private final int port;
    private Exception exception;

    public HostAddress(String fqdn, int port) {
        this.fqdn = fqdn;
        this.port = port;
    }

    public String getFQDN() {
        return fqdn;
    }

    public int getPort() {
        return port;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return fqdn + ":" + port;
    }
}
