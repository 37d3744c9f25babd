package com.zenbetra.base.connection.tcp;

/**
 * Told about the state of a TCPConnection and about every packet it receives.
 */
public interface ConnectionListener {

    void connected(TCPConnection connection);

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionFailed(Exception e);

    void reconnectionSuccessful();

    void onReceivePacket(Packet packet);
}
