/*
 * Manages one TCP socket connection chosen from a list of candidate host addresses, and the
 * threads that read and write packets on it. connect tries each address in order, keeps the first
 * socket that opens, wraps its streams as a UTF-8 reader and writer, then starts a PacketWriter, a
 * PacketReader and a HandlerThread-backed MessageHandler. sendPacket queues outgoing packets on
 * that handler thread, which passes them to PacketWriter. Incoming packets and state changes
 * (connected, closed, closed on error, reconnection failed) are passed out through the listener
 * wrapper. shutdown stops the threads and closes the socket, and disconnect and
 * notifyConnectionError call it only while the connection is still live.
 */
package com.zenbetra.base.connection.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TCPConnection {
    public static final String TAG = "TCPConnection";

    /**
     * Stays null until the first initConnection succeeds; sendPacket checks it along with the
     * connected flag.
     */
    private MessageHandler messageHandler;
    /**
     * Created on the first connection and re-initialised, not replaced, on later ones.
     */
    PacketReader packetReader;
    PacketWriter packetWriter;

    private BufferedReader reader;
    private Writer writer;
    Socket socket;

    /**
     * Set true only at the end of initConnection, after the threads and handler exist; shutdown
     * clears it.
     */
    private boolean connected = false;
    /**
     * Volatile so that reads from other threads see the latest value; shutdown sets it before
     * closing the socket and connect clears it before initConnection.
     */
    private volatile boolean socketClosed = false;

    /**
     * 创建Socket的地址信息
     */
    List<HostAddress> hostAddressList = new ArrayList<>();

    protected ConnectionListenerWraper listenerWraper = new ConnectionListenerWraper();

    /**
     * packet超时时间
     */
    private long packetReplyTimeout = 10;

    public TCPConnection() {
    }

    public TCPConnection(HostAddress hostAddress) {
        this.hostAddressList.add(hostAddress);
    }

    public TCPConnection(List<HostAddress> hostAddressList) {
        this.hostAddressList.addAll(hostAddressList);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSocketClosed() {
        return socketClosed;
    }

    /**
     * 发送消息
     *
     * @param packet
     * @throws ConnectionExceptionType.NotConnectedException
     */
    public void sendPacket(Packet packet) throws ConnectionExceptionType.NotConnectedException {
        // Rejects calls made before connect or after shutdown.
        if (!isConnected() || messageHandler == null) {
            throw new ConnectionExceptionType.NotConnectedException();
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        // The packet is not written here but posted as COMMAND_SEND to the handler thread, so the
        // caller returns at once and write errors never reach it.
        Message message = messageHandler.obtainMessage();
        message.what = MessageHandler.COMMAND_SEND;
        message.obj = packet;
        messageHandler.sendMessage(message);
    }

    public void connect(HostAddress hostAddress) throws ConnectionExceptionType, IOException {
        this.hostAddressList.clear();
        this.hostAddressList.add(hostAddress);
        connect();
    }

    /**
     * A null list is ignored: the stored addresses are kept and no connection is attempted.
     */
    public void connect(List<HostAddress> hostAddressList) throws ConnectionExceptionType, IOException {
        if (hostAddressList != null) {
            this.hostAddressList.clear();
            this.hostAddressList.addAll(hostAddressList);
            connect();
        }
    }

    /**
     * 使用默认连接地址进行Socket连接
     *
     * @throws ConnectionExceptionType
     * @throws IOException
     */
    public void connect() throws ConnectionExceptionType, IOException {
        // 地址为空，抛出异常
        if (hostAddressList == null || hostAddressList.size() == 0) {
            // An empty address list fails with a ConnectionException that carries no failed
            // addresses.
            throw new ConnectionExceptionType.ConnectionException();
        }
        // The first address whose Socket constructor succeeds wins; each failure is stored on its
        // HostAddress and collected. With [A, B, C], if A fails and B opens, A keeps its
        // exception, B is used and C is never tried; if all three fail, the exception carries all
        // three.
        Iterator<HostAddress> iterator = hostAddressList.iterator();
        List<HostAddress> failAddresses = new LinkedList<>();
        while (iterator.hasNext()) {
            Exception exception = null;
            HostAddress address = iterator.next();
            String fqdn = address.getFQDN();
            int port = address.getPort();
            try {
                socket = new Socket(fqdn, port);
            } catch (Exception e) {
                exception = e;
            }
            if (exception != null) {
                address.setException(exception);
                failAddresses.add(address);
                if (iterator.hasNext()) {
                    continue;
                } else {
                    throw new ConnectionExceptionType.ConnectionException(failAddresses);
                }
            }
            fqdn = address.getFQDN();
            port = address.getPort();
            Log.d(TAG, "CONNECT " + fqdn + " : " + port);
            //创建基于Socket的Reader和Writer
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            // Leaves the loop with socket, reader and writer all set for this address.
            break;
        }
        socketClosed = false;
        initConnection();
    }

    /**
     * 已连接时关闭连接，并通知监听器连接已关闭
     */
    public synchronized void disconnect() throws ConnectionExceptionType.NotConnectedException {
        // Does nothing when not connected; listeners hear onConnectionClosed only after shutdown
        // has finished.
        if (isConnected()) {
            shutdown();
            listenerWraper.onConnectionClosed();
        }
    }

    /**
     * 根据socket写Reader和Writer完成初始化，启动收发线程
     *
     * @throws ConnectionExceptionType
     * @throws IOException
     */
    private void initConnection() throws ConnectionExceptionType, IOException {
        // Establish the packet writer and reader
        try {
            // On reconnection the existing reader and writer objects are re-initialised and
            // reused.
            if (packetReader != null && packetWriter != null) {
                packetWriter.init();
                packetReader.init();
            } else {
                packetWriter = new PacketWriter(this);
                packetReader = new PacketReader(this);
            }
            packetWriter.startup();
            packetReader.startup();
            //建立消息发送和处理对列
            HandlerThread handlerThread = new HandlerThread(MessageHandler.TAG);
            handlerThread.start();
            messageHandler = new MessageHandler(handlerThread.getLooper(), packetWriter);
            // The connection is marked live only after both threads and the handler are running;
            // listeners are told last.
            connected = true;
            listenerWraper.onConnected(this);
        } catch (ConnectionExceptionType ex) {
            shutdown();
            Log.e(TAG, "connect error");
            throw ex;
        }
    }

    /**
     * 停止收发线程并关闭Socket
     */
    private void shutdown() {
        // Each part is null-checked, so shutdown can run after a partial initialisation.
        if (packetReader != null) {
            packetReader.shutdown();
        }
        if (packetWriter != null) {
            packetWriter.shutdown();
        }
        if (messageHandler != null) {
            messageHandler.getLooper().quit();
        }
        //关闭连接
        socketClosed = true;
        // Any error from closing, including a NullPointerException when no socket was created, is
        // only logged.
        try {
            socket.close();
        } catch (Exception e) {
            Log.i(TAG, "shutdown");
        }
        connected = false;
    }

    /**
     * 返回packet响应超时时间
     *
     * @return
     */
    public long getPacketReplyTimeout() {
        return packetReplyTimeout;
    }

    /**
     * Shuts the connection down and notifies the listeners when the reader
     * or writer is still running
     */
    synchronized void notifyConnectionError(Exception e) {
        // Acts only while the reader or the writer has not set done; synchronized like disconnect,
        // so the two never run shutdown at the same time on this object.
        if ((packetReader != null && !packetReader.done)
                || (packetWriter != null && !packetWriter.done)) {
            shutdown();
            listenerWraper.onConnectionClosedOnError(e);
        }
    }

    /**
     * Protected so subclasses can handle incoming packets before or instead of the listeners.
     */
    protected void processPacket(Packet packet) {
        // 将消息传递给相应监听器
        listenerWraper.onReceivePacket(packet);
    }

    synchronized void notifyReconnectionFailed(Exception exception) {
        // 通知监听器重连失败
        listenerWraper.onReconnectionFailed(exception);
    }

    /**
     * 抛出无响应异常
     *
     * @throws IOException
     * @throws ConnectionExceptionType.NoResponseException
     */
    public void throwConnectionExceptionOrNoResponse() throws IOException, ConnectionExceptionType.NoResponseException {
        // Always throws NoResponseException; the declared IOException is never thrown here.
        throw new ConnectionExceptionType.NoResponseException();
    }

    /**
     * 添加Connection状态监听器
     *
     * @param connectionListener
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        listenerWraper.addConnectionListener(connectionListener);
    }

    /**
     * 移除Connection状态监听器
     *
     * @param connectionListener
     */
    public void removeConnectionListener(ConnectionListener connectionListener) {
        listenerWraper.removeConnectionListener(connectionListener);
    }

    public BufferedReader getReader() {
        return reader;
    }

    public Writer getWriter() {
        return writer;
    }

    /**
     * 在独立线程中通过PacketWriter发送Packet
     */
    private static class MessageHandler extends Handler {
        public static final String TAG = "MessageHandler";

        public static final int COMMAND_SEND = 0x00;

        private PacketWriter packetWriter;

        public MessageHandler(Looper looper, PacketWriter packetWriter) {
            super(looper);
            this.packetWriter = packetWriter;
        }

        @Override
        public void handleMessage(Message msg) {

            // Only COMMAND_SEND is handled and other codes are ignored; a failed send is printed
            // and dropped, so the handler thread keeps running.
            switch (msg.what) {
                //  文本消息处理
                case COMMAND_SEND:
                    Packet packet = (Packet) msg.obj;
                    try {
                        packetWriter.sendPacket(packet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }


}
