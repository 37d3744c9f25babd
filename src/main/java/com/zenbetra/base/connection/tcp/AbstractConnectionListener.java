/*
 * Lets ReconnectionManager react only to connectionClosed and connectionClosedOnError, while the
 * other five callbacks, packets included, do nothing.
 */
package com.zenbetra.base.connection.tcp;

/**
 * ConnectionListener that ignores every event; subclasses override the ones they need.
 */
public abstract class AbstractConnectionListener implements ConnectionListener {

    @Override
    public void connected(TCPConnection connection) {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    /**
     * Incoming packets are dropped here unless a subclass overrides this.
     */
    @Override
    public void onReceivePacket(Packet packet) {
    }
}
