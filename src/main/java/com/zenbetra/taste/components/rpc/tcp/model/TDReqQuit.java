/*
 * Empty request type with no fields and no base class other than Object.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

public class TDReqQuit {

}
