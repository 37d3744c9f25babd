package com.zenbetra.base.connection.tcp;

import java.util.List;

/**
 * Opens the connection again after it was closed by an error, or when asked to. Before each
 * attempt it waits a delay that grows by one second per attempt up to the maximum, telling the
 * listeners every second. A normal close stops it.
 */
public class ReconnectionManager extends AbstractConnectionListener {

    /**
     * Longest wait before an attempt, in seconds. Shared by every manager.
     */
    private static int maxReconnectDelay = 15;

    private final TCPConnection connection;
    private ServerAddressResolver addressResolver;
    private volatile boolean closed = false;
    private Thread reconnectionThread;

    public ReconnectionManager(TCPConnection connection) {
        this.connection = connection;
        connection.addConnectionListener(this);
    }

    public static void setMaxReconnectDelay(int seconds) {
        maxReconnectDelay = seconds;
    }

    public void setAddressResolver(ServerAddressResolver addressResolver) {
        this.addressResolver = addressResolver;
    }

    /**
     * Starts the reconnection thread unless one is already running.
     */
    public synchronized void startReconnect() {
        closed = false;
        if (reconnectionThread != null && reconnectionThread.isAlive()) {
            return;
        }
        reconnectionThread = new Thread() {
            @Override
            public void run() {
                reconnect();
            }
        };
        reconnectionThread.setName("Reconnection Manager");
        reconnectionThread.setDaemon(true);
        reconnectionThread.start();
    }

    private void reconnect() {
        int attempts = 0;
        while (!closed && !connection.isConnected()) {
            attempts++;
            int delay = Math.min(attempts, maxReconnectDelay);
            for (int remaining = delay; remaining > 0 && !closed; remaining--) {
                connection.listenerWraper.onReconnectingIn(remaining);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (closed) {
                return;
            }
            try {
                List<HostAddress> addresses = addressResolver == null ? null : addressResolver.resolverAddress();
                if (addresses == null) {
                    throw new ConnectionExceptionType.ConnectionException();
                }
                connection.connect(addresses);
                connection.listenerWraper.onReconnectionSuccessful();
            } catch (Exception e) {
                connection.notifyReconnectionFailed(e);
            }
        }
    }

    /**
     * The connection was closed on purpose; no more attempts are made.
     */
    @Override
    public void connectionClosed() {
        closed = true;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        startReconnect();
    }
}
