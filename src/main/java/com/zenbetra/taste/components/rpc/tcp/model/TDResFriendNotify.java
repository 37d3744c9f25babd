/*
 * Notification payload with no fields beyond those inherited from TDDataBase.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

public class TDResFriendNotify extends TDDataBase {

}
