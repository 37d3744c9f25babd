package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Sign-in accepted (type 0). Adds no fields; it carries only what TDDataBase holds.
 */
public class TDResAuth extends TDDataBase {

}
