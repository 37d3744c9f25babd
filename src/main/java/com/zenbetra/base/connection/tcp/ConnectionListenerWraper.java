/*
 * Fans connection events out to listeners held in one CopyOnWriteArrayList. Each on-method loops
 * over the list and calls the matching callback on the thread that raised the event, such as
 * ReconnectionManager's thread for onReconnectingIn.
 */
package com.zenbetra.base.connection.tcp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each connection event to every registered listener, in the order they were added. The
 * list may change while an event is being delivered.
 */
public class ConnectionListenerWraper {

    /**
     * Iteration works on a snapshot, so a listener added or removed during a delivery takes effect
     * from the next event; every change copies the array.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public void addConnectionListener(ConnectionListener connectionListener) {
        // There is no duplicate check: a listener added twice is called twice per event, and one
        // remove takes out only its first entry.
        listeners.add(connectionListener);
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        listeners.remove(connectionListener);
    }

    public void onConnected(TCPConnection connection) {
        // An exception thrown by one listener ends the loop, so the listeners after it miss the
        // event.
        for (ConnectionListener listener : listeners) {
            listener.connected(connection);
        }
    }

    public void onConnectionClosed() {
        for (ConnectionListener listener : listeners) {
            listener.connectionClosed();
        }
    }

    public void onConnectionClosedOnError(Exception e) {
        for (ConnectionListener listener : listeners) {
            listener.connectionClosedOnError(e);
        }
    }

    public void onReconnectingIn(int seconds) {
        for (ConnectionListener listener : listeners) {
            listener.reconnectingIn(seconds);
        }
    }

    public void onReconnectionFailed(Exception e) {
        for (ConnectionListener listener : listeners) {
            listener.reconnectionFailed(e);
        }
    }

    public void onReconnectionSuccessful() {
        for (ConnectionListener listener : listeners) {
            listener.reconnectionSuccessful();
        }
    }

    public void onReceivePacket(Packet packet) {
        for (ConnectionListener listener : listeners) {
            listener.onReceivePacket(packet);
        }
    }
}
