package com.zenbetra.base.connection.tcp;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes queued packets to the connection's socket on its own thread. When nothing has been
 * written for the ping interval it sends a "P_" ping line to keep the connection open. A write
 * error closes the connection with an error, unless the writer was shut down first.
 */
class PacketWriter {

    /**
     * Idle time in milliseconds after which a ping is written.
     */
    private static final long PING_INTERVAL = 30 * 1000;

    private final TCPConnection connection;
    private final BlockingQueue<Packet> queue = new LinkedBlockingQueue<>();
    private Thread writerThread;
    volatile boolean done;

    PacketWriter(TCPConnection connection) {
        this.connection = connection;
        init();
    }

    /**
     * Prepares a new writer thread for the connection's current socket. Packets still queued from
     * the previous socket are dropped.
     */
    void init() {
        done = false;
        queue.clear();
        writerThread = new Thread() {
            @Override
            public void run() {
                writePackets(this);
            }
        };
        writerThread.setName("Packet Writer");
        writerThread.setDaemon(true);
    }

    void startup() {
        writerThread.start();
    }

    void shutdown() {
        done = true;
        writerThread.interrupt();
    }

    /**
     * Queues the packet; the writer thread sends it.
     */
    void sendPacket(Packet packet) throws ConnectionExceptionType.NotConnectedException, InterruptedException {
        if (done) {
            throw new ConnectionExceptionType.NotConnectedException();
        }
        queue.put(packet);
    }

    private void writePackets(Thread thread) {
        Writer writer = connection.getWriter();
        try {
            while (!done && thread == writerThread) {
                Packet packet = queue.poll(PING_INTERVAL, TimeUnit.MILLISECONDS);
                String message;
                if (packet != null) {
                    message = packet.getMessage();
                } else {
                    message = "P_" + System.currentTimeMillis() + "\r\n";
                }
                if (message != null) {
                    writer.write(message);
                    writer.flush();
                }
            }
        } catch (InterruptedException e) {
            // shutdown() interrupts a waiting writer.
        } catch (IOException e) {
            if (!done && thread == writerThread) {
                connection.notifyConnectionError(e);
            }
        }
    }
}
