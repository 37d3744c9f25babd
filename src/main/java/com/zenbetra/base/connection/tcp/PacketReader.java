package com.zenbetra.base.connection.tcp;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads the connection's socket on its own thread. Each "\r\n"-terminated line is one packet and
 * goes to the connection, which hands it to the listeners. End of stream or a read error closes
 * the connection with an error, unless the reader was shut down first.
 */
class PacketReader {

    private final TCPConnection connection;
    private Thread readerThread;
    /**
     * Set by shutdown(); a read that fails afterwards is the expected result of closing the socket.
     */
    volatile boolean done;
    private boolean running;

    PacketReader(TCPConnection connection) {
        this.connection = connection;
        init();
    }

    /**
     * Prepares a new reader thread for the connection's current socket.
     */
    void init() {
        done = false;
        running = false;
        readerThread = new Thread() {
            @Override
            public void run() {
                parsePackets(this);
            }
        };
        readerThread.setName("Packet Reader");
        readerThread.setDaemon(true);
    }

    /**
     * Starts the thread and waits, up to the connection's reply timeout in seconds, until it runs.
     */
    synchronized void startup() throws IOException, ConnectionExceptionType.NoResponseException {
        readerThread.start();
        long end = System.currentTimeMillis() + connection.getPacketReplyTimeout() * 1000;
        while (!running && System.currentTimeMillis() < end) {
            try {
                wait(end - System.currentTimeMillis());
            } catch (InterruptedException e) {
                break;
            }
        }
        if (!running) {
            connection.throwConnectionExceptionOrNoResponse();
        }
    }

    void shutdown() {
        done = true;
    }

    private void parsePackets(Thread thread) {
        synchronized (this) {
            running = true;
            notifyAll();
        }
        BufferedReader reader = connection.getReader();
        try {
            String line;
            while (!done && thread == readerThread && (line = reader.readLine()) != null) {
                if (line.length() == 0) {
                    continue;
                }
                Packet packet = new Packet();
                packet.setMessage(line);
                connection.processPacket(packet);
            }
            if (!done && thread == readerThread) {
                connection.notifyConnectionError(new IOException("Connection closed by the server"));
            }
        } catch (Exception e) {
            // A thread left over from an earlier socket reports nothing.
            if (!done && thread == readerThread) {
                connection.notifyConnectionError(e);
            }
        }
    }
}
