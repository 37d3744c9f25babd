/*
 * Owns one TCP connection and ties it to the rest of the app: connect() resolves an address on a
 * background thread and connects, or hands off to the reconnection manager when no address is
 * found. Listener callbacks turn lifecycle changes into ConnectionState events on the event bus,
 * and start or stop a Timer that sends pings at the current ping interval. Each received packet is
 * either logged as a ping or parsed as JSON, decoded by its numeric "type" into a response model,
 * and posted on the same bus for subscribers. Outgoing packets come from TCPConnectionOp, which
 * reaches this class through TApplication.getConnectionManager().
 */
package com.zenbetra.taste.components.rpc.tcp;

import android.util.Log;

import com.zenbetra.base.connection.tcp.AbstractConnectionListener;
import com.zenbetra.base.connection.tcp.HostAddress;
import com.zenbetra.base.connection.tcp.Packet;
import com.zenbetra.base.connection.tcp.ReconnectionManager;
import com.zenbetra.base.connection.tcp.TCPConnection;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.rpc.tcp.model.TCPMessageCommand;
import com.zenbetra.taste.components.rpc.tcp.model.TDPostNotify;
import com.zenbetra.taste.components.rpc.tcp.model.TDResAuth;
import com.zenbetra.taste.components.rpc.tcp.model.TDResFriendChange;
import com.zenbetra.taste.components.rpc.tcp.model.TDResFriendNotify;
import com.zenbetra.taste.components.rpc.tcp.model.TDResMessageList;
import com.zenbetra.taste.components.rpc.tcp.model.TDResMessageListRange;
import com.zenbetra.taste.components.rpc.tcp.model.TDResMessageNotify;
import com.zenbetra.taste.components.rpc.tcp.model.TDResSendMessage;
import com.zenbetra.taste.components.rpc.tcp.model.TDResSuggestFriAndLike;
import com.zenbetra.taste.components.rpc.tcp.model.TDResSuggestLikeNotify;
import com.zenbetra.taste.components.rpc.tcp.model.TDResSync;
import com.zenbetra.taste.components.rpc.tcp.model.TDResUserInfoChange;
import com.zenbetra.taste.components.rpc.tcp.model.TDResUserProfileNotify;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * TCP 连接的管理类
 */
public class TCPConnectionManager {
    private static final String TAG = "TCPConnectionManager";
    /**
     * The one connection used for connect, send and disconnect; it is created in the constructor,
     * so every later call can rely on it being set.
     */
    private TCPConnection tcpConnection;
    /**
     * Used only by connect(); the reconnection manager is given its own separate resolver instance
     * in the constructor.
     */
    private MeetinAddressResolver addressResolver = new MeetinAddressResolver();
    private ReconnectionManager reconnectionManager;
    /**
     * Drives PingTask. A cancelled java.util.Timer cannot schedule new tasks, so the code cancels
     * it when the link closes and creates a fresh one on connect or reconnect.
     */
    private Timer timer = new Timer();

    /**
     * Single listener registered on the connection; it logs each callback, posts the matching
     * ConnectionState and routes incoming packets to parsePacket.
     */
    private AbstractConnectionListener packetListener = new AbstractConnectionListener() {
        public void onReceivePacket(Packet packet) {

            Log.d(TAG, "recv: " + packet.getMessage());
            parsePacket(packet);
        }

        @Override
        public void connectionClosed() {
            Log.d(TAG, "connectionClosed");
            // Stops pings while the link is down; a new Timer is created on the next connected or
            // reconnectionSuccessful callback.
            timer.cancel();
            TApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.CLOSED_NORMAL));
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.d(TAG, "connectionClosedOnError");
            timer.cancel();
            TApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.CLOSED_ERROR));
        }

        @Override
        public void reconnectingIn(int seconds) {
            Log.d(TAG, "reconnectingIn" + seconds);
            // The delay in seconds is only logged; subscribers receive RECONN_IN without it.
            TApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.RECONN_IN));
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Log.d(TAG, "reconnectionFailed");
            TApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.RECONN_FAILED));
        }

        @Override
        public void reconnectionSuccessful() {
            Log.d(TAG, "reconnectionSuccessful");
            // Cancels before replacing, so pings from the previous timer do not keep running
            // alongside the new one.
            timer.cancel();
            timer = new Timer();
            // The interval is read now, so a value that the resolver updated during reconnection
            // applies here: with 30000, the first ping goes out 30 s after reconnecting and then
            // every 30 s.
            timer.schedule(new PingTask(), UrlManager.getPING_INTERVAL(),
                    UrlManager.getPING_INTERVAL());
            TApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.RECONN_SUCC));
        }

        @Override
        public void connected(TCPConnection connection) {
            Log.d(TAG, "connected");
            TApplication.getEventBus().post(new ConnectionState(ConnectionState.Type.CONNECTED));

            // A fresh Timer is needed here because after a close the old one has been cancelled
            // and would reject the task.
            timer = new Timer();
            timer.schedule(new PingTask(), UrlManager.getPING_INTERVAL(),
                    UrlManager.getPING_INTERVAL());
        }
    };

    /**
     * Wires the connection, listener and reconnection manager but opens no connection; connect()
     * must be called for that.
     */
    public TCPConnectionManager() {
        tcpConnection = new TCPConnection();
        tcpConnection.addConnectionListener(packetListener);
        reconnectionManager = new ReconnectionManager(tcpConnection);
        // Called through the class name, so this setting applies to ReconnectionManager as a
        // whole, not just this instance.
        ReconnectionManager.setMaxReconnectDelay(5);
        reconnectionManager.setAddressResolver(new MeetinAddressResolver());
    }

    /**
     * connect IM server
     */
    public void connect() {
        if (tcpConnection.isConnected()) {
            Log.e(TAG, "already connected");
            return;
        }

        // resolverAddress makes a synchronous route request, so resolving and connecting run off
        // the caller's thread.
        new Thread() {

            public void run() {
                List<HostAddress> addresses = addressResolver.resolverAddress();
                if (addresses == null) {
                    // With no address available, the reconnection manager takes over, using the
                    // resolver it was given in the constructor.
                    reconnectionManager.startReconnect();
                    return;
                }

                try {
                    // If connect throws, the exception is only printed; this method itself posts
                    // no state event.
                    tcpConnection.connect(addresses);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }.start();
    }

    public boolean isConnected() {
        return tcpConnection.isConnected();
    }

    /**
     * Returns false only when the send throws; when tcpConnection is null nothing is sent and true
     * is still returned.
     */
    public boolean sendPacket(Packet packet) {
        boolean sent = true;
        if (tcpConnection != null) {
            try {
                tcpConnection.sendPacket(packet);
            } catch (Exception exception) {
                exception.printStackTrace();
                sent = false;
            }
        }
        return sent;
    }

    public void disconnect() {

        // Runs on its own thread, so the caller is not blocked by the socket close.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    tcpConnection.disconnect();

                    if (reconnectionManager != null) {
                        // Reached only when disconnect returned without throwing; an exception
                        // from disconnect skips this call.
                        reconnectionManager.connectionClosed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Messages starting with "P_" (the prefix sendPing uses) count as pings; anything else is
     * parsed as JSON and dispatched on its "type" field, and JSON without "type" is also treated
     * as a ping. Null packets are logged and dropped.
     */
    private void parsePacket(Packet packet) {
        if (packet == null || packet.getMessage() == null) {
            Log.e(TAG, "recv packet error!");
            return;
        }

        if (packet.getMessage().startsWith("P_")) {
            parsePing(packet);

        } else {
            try {
                // Malformed JSON throws here and is caught below, so the packet is dropped after
                // its stack trace is printed; for example, "{}" parses but has no type, so it goes
                // to parsePing.
                JSONObject jsonPacket = new JSONObject(packet.getMessage());
                if (jsonPacket.has("type")) {

                    int type = jsonPacket.getInt("type");
                    // parseCommonPacket runs inside this try, so a Gson failure there is also
                    // caught and printed here; a non-numeric "type" makes getInt throw in the same
                    // way.
                    parseCommonPacket(type, packet);

                } else {
                    // 空数据
                    parsePing(packet);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only logs; the ping content is not checked.
     */
    private void parsePing(Packet packet) {

        Log.d(TAG, "recv ping");
    }

    /**
     * Each case decodes the whole message into the response model for that type and posts it, so
     * subscribers pick events by class. The case labels must be compile-time constants in
     * TCPMessageCommand, and a type without a case is ignored silently.
     */
    private void parseCommonPacket(final int type, final Packet packet) {

        switch (type) {
            case TCPMessageCommand.AUTH:// 认证成功
                Gson gson1 = new Gson();
                Type classType1 = new TypeToken<TDResAuth>() {
                }.getType();

                TDResAuth auth = gson1.fromJson(packet.getMessage(), classType1);
                TApplication.getEventBus().post(auth);
                break;

            case TCPMessageCommand.MessageSend:
                Gson gson2 = new Gson();
                Type classType2 = new TypeToken<TDResSendMessage>() {
                }.getType();

                TDResSendMessage ack = gson2.fromJson(packet.getMessage(), classType2);
                TApplication.getEventBus().post(ack);
                break;

            case TCPMessageCommand.MessageNotify:
                Gson gson3 = new Gson();
                Type classType3 = new TypeToken<TDResMessageNotify>() {
                }.getType();

                TDResMessageNotify messageNotify = gson3.fromJson(packet.getMessage(), classType3);
                TApplication.getEventBus().post(messageNotify);
                break;

            case TCPMessageCommand.MessageIQ:
                Gson gson4 = new Gson();
                Type classType4 = new TypeToken<TDResMessageList>() {
                }.getType();

                TDResMessageList data4 = gson4.fromJson(packet.getMessage(), classType4);
                TApplication.getEventBus().post(data4);
                break;

            case TCPMessageCommand.MessageIQRange:
                Gson gson5 = new Gson();
                Type classType5 = new TypeToken<TDResMessageListRange>() {
                }.getType();

                TDResMessageListRange data5 = gson5.fromJson(packet.getMessage(), classType5);
                TApplication.getEventBus().post(data5);
                break;

            case TCPMessageCommand.FriendProfileNotify:
                Gson gson6 = new Gson();
                Type classType6 = new TypeToken<TDResUserProfileNotify>() {
                }.getType();

                TDResUserProfileNotify data6 = gson6.fromJson(packet.getMessage(), classType6);
                TApplication.getEventBus().post(data6);
                break;

            case TCPMessageCommand.FriendProfileIQ:
                Gson gson7 = new Gson();
                Type classType7 = new TypeToken<TDResUserInfoChange>() {
                }.getType();

                TDResUserInfoChange data7 = gson7.fromJson(packet.getMessage(), classType7);
                TApplication.getEventBus().post(data7);
                break;

            case TCPMessageCommand.PostNotify:
                Gson gson8 = new Gson();
                Type classType8 = new TypeToken<TDPostNotify>() {
                }.getType();

                TDPostNotify data8 = gson8.fromJson(packet.getMessage(), classType8);
                TApplication.getEventBus().post(data8);
                break;

            case TCPMessageCommand.FriendsNotify:
                Gson gson9 = new Gson();
                Type classType9 = new TypeToken<TDResFriendNotify>() {
                }.getType();

                TDResFriendNotify data9 = gson9.fromJson(packet.getMessage(), classType9);
                TApplication.getEventBus().post(data9);
                break;

            case TCPMessageCommand.FriendsIQ:
                Gson gson10 = new Gson();
                Type classType10 = new TypeToken<TDResFriendChange>() {
                }.getType();

                TDResFriendChange data10 = gson10.fromJson(packet.getMessage(), classType10);
                TApplication.getEventBus().post(data10);
                break;

            case TCPMessageCommand.SyncAll:
                Gson gson11 = new Gson();
                Type classType11 = new TypeToken<TDResSync>() {
                }.getType();

                TDResSync sync = gson11.fromJson(packet.getMessage(), classType11);
                // This is the only case that skips posting when Gson returns null; the other cases
                // post whatever Gson produced.
                if (sync != null)
                    TApplication.getEventBus().post(sync);
                break;

            case TCPMessageCommand.SyncFriendsAndLike:
                Gson gson12 = new Gson();
                Type classType12 = new TypeToken<TDResSuggestFriAndLike>() {
                }.getType();

                TDResSuggestFriAndLike data12 = gson12.fromJson(packet.getMessage(), classType12);
                TApplication.getEventBus().post(data12);
                break;

            case TCPMessageCommand.SuggestLikedNotify:
                Gson gson13 = new Gson();
                Type classType13 = new TypeToken<TDResSuggestLikeNotify>() {
                }.getType();

                TDResSuggestLikeNotify data13 = gson13.fromJson(packet.getMessage(), classType13);
                TApplication.getEventBus().post(data13);
                break;

        }

    }

    /**
     * Runs on the Timer's background thread and sends through the application-wide manager rather
     * than through this instance directly.
     */
    public class PingTask extends TimerTask {

        public void run() {
            TCPConnectionOp.sendPing();
        }
    }

}
