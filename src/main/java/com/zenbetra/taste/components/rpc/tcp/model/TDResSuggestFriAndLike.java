package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Suggested friends and likes changed (type 888). Adds no fields; it carries only what TDDataBase
 * holds.
 */
public class TDResSuggestFriAndLike extends TDDataBase {

}
