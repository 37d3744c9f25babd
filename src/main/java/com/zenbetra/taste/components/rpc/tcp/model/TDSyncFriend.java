/*
 * Friend sync payload that reuses the frids list of TDResFriendChange unchanged.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

public class TDSyncFriend extends TDResFriendChange {

}
