/*
 * Holds one connection lifecycle value that TCPConnectionManager posts on the application event
 * bus when the link connects, closes or reconnects.
 */
package com.zenbetra.taste.components.rpc.tcp;

/**
 * push 服务端状态.
 */
public class ConnectionState {

    public enum Type {
        CLOSED_NORMAL, //                      被动连接断开
        CLOSED_ERROR, //                      被动断开错误
        RECONN_IN, //                         重连中
        RECONN_FAILED, //                     重连失败
        RECONN_SUCC, //                    重连成功
        CONNECTED,// 连接
    }

    /**
     * Set only in the constructor and never changed afterwards.
     */
    private Type type;

    public ConnectionState(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
