package com.zenbetra.base.connection.tcp;

import java.util.List;

/**
 * Base of the errors of a TCPConnection.
 */
public class ConnectionExceptionType extends Exception {

    public ConnectionExceptionType(String message) {
        super(message);
    }

    /**
     * A packet was to be sent while the connection is not open.
     */
    public static class NotConnectedException extends ConnectionExceptionType {

        public NotConnectedException() {
            super("Not connected");
        }
    }

    /**
     * No socket could be opened. The message names each failed address with its exception.
     */
    public static class ConnectionException extends ConnectionExceptionType {

        public ConnectionException() {
            super("No address to connect to");
        }

        public ConnectionException(List<HostAddress> failedAddresses) {
            super(describe(failedAddresses));
        }

        private static String describe(List<HostAddress> failedAddresses) {
            StringBuilder sb = new StringBuilder("Could not connect to");
            for (HostAddress address : failedAddresses) {
                sb.append(' ').append(address).append(" (").append(address.getException()).append(')');
            }
            return sb.toString();
        }
    }

    /**
     * The other side did not answer in time.
     */
    public static class NoResponseException extends ConnectionExceptionType {

        public NoResponseException() {
            super("No response");
        }
    }
}
