/*
 * Subclasses NanoHTTPD, passing hostname and port straight through, and reads each session's
 * cookies before handing the request to the default serve handling.
 */
package com.zenbetra.taste.components.httpservice.support;

import fi.iki.elonen.NanoHTTPD;

/**
 * 支持得到cookie
 */
public class NanoHTTPDSupport extends NanoHTTPD {
    public NanoHTTPDSupport(int port) {
        super(port);
    }

    public NanoHTTPDSupport(String hostname, int port) {
        super(hostname, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        session.getCookies();
        return super.serve(session);
    }

}
