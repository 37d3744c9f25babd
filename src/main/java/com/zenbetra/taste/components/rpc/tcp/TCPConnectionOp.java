/*
 * Static helpers that turn request models into JSON lines and hand them to the shared connection
 * manager from TApplication. Pings are sent as a plain-text "P_" line instead, which
 * TCPConnectionManager.parsePacket recognises on the way back. Every message ends in "\r\n".
 * Whether a send succeeded is not returned to callers of these methods.
 */
package com.zenbetra.taste.components.rpc.tcp;

import com.zenbetra.base.connection.tcp.Packet;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.model.UIMessageNotify;
import com.zenbetra.taste.components.rpc.tcp.model.TDPing;
import com.zenbetra.taste.components.rpc.tcp.model.TDReqAuth;
import com.zenbetra.taste.components.rpc.tcp.model.TDReqFriendProfileQuery;
import com.zenbetra.taste.components.rpc.tcp.model.TDReqFriendQuery;
import com.zenbetra.taste.components.rpc.tcp.model.TDReqMessageQuery;
import com.zenbetra.taste.components.rpc.tcp.model.TDReqMessageQueryRange;
import com.zenbetra.taste.components.rpc.tcp.model.TDReqQuit;
import com.zenbetra.taste.components.rpc.tcp.model.TDReqSendMessage;
import com.zenbetra.taste.components.rpc.tcp.model.TDReqSync;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * socket 的操作类
 */
public class TCPConnectionOp {


    //================================= send ============================

    public static void sendAuth(TDReqAuth auth) {

        // Gson serializes against this declared type; for a non-generic class this is the class
        // itself.
        Type type = new TypeToken<TDReqAuth>() {
        }.getType();
        sendPacket(auth, type);
    }

    public static void sendMessageQuery(TDReqMessageQuery messageQuery) {
        Type type = new TypeToken<TDReqMessageQuery>() {
        }.getType();
        sendPacket(messageQuery, type);

    }

    public static void sendMessageQueryRange(TDReqMessageQueryRange messageQueryRange) {
        Type type = new TypeToken<TDReqMessageQueryRange>() {
        }.getType();
        sendPacket(messageQueryRange, type);

    }

    public static void sendMessage(TDReqSendMessage message) {

        Type type = new TypeToken<TDReqSendMessage>() {
        }.getType();

        sendPacket(message, type);

        // Posted right after sendPacket, whether or not the send succeeded, because its result is
        // ignored.
        TApplication.getEventBus().post(new UIMessageNotify());
    }

    public static void sendSync(TDReqSync sync) {
        Type type = new TypeToken<TDReqSync>() {
        }.getType();

        sendPacket(sync, type);

    }

    public static void sendFriendProfileQuery(TDReqFriendProfileQuery friendProfileQuery) {

        Type type = new TypeToken<TDReqFriendProfileQuery>() {
        }.getType();

        sendPacket(friendProfileQuery, type);
    }

    public static void sendFriendQuery(TDReqFriendQuery friendQuery) {

        Type type = new TypeToken<TDReqFriendQuery>() {
        }.getType();

        sendPacket(friendQuery, type);
    }

    // ==================== ping ============================

    public static void sendPing() {
        TDPing ping = new TDPing();
        String message = ping.getId();
        Packet packet = new Packet();
        // The "P_" prefix is what parsePacket checks before any JSON parsing; the id follows, for
        // example "P_" + "abc" gives "P_abc\r\n".
        packet.setMessage("P_" + message + "\r\n");
        TApplication.getConnectionManager().sendPacket(packet);
    }

    /**
     * 用户退出
     */
    public static void sendQuit() {

        // Passes the Class directly; for a non-generic class, Gson treats this the same as the
        // TypeToken form used by the other methods.
        sendPacket(new TDReqQuit(), TDReqQuit.class);

    }

    // =================== private ==========================

    private static void sendPacket(Object obj, Type typeOfSrc) {
        // A new Gson is built for each call; the JSON gets the same "\r\n" ending as pings, and
        // the boolean from sendPacket is discarded.
        Gson gson = new Gson();
        String message = gson.toJson(obj, typeOfSrc);
        Packet packet = new Packet();
        packet.setMessage(message + "\r\n");
        TApplication.getConnectionManager().sendPacket(packet);
    }

}
