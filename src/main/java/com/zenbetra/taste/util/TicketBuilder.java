/*
 * Turns a Ticket into a string by serializing it with a shared Gson instance and handing the JSON
 * to a static AES128 instance that is created once with a fixed key. build is the entry point, and
 * the Gson and AES128 objects are reused across all calls.
 */
package com.zenbetra.taste.util;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TicketBuilder {
    public final static String HTTP_TICKET_NAME = "ticket";

    private static AES128 aes128 = new AES128("YOUR_AES128_KEY!");

    static Gson gson = new Gson();


    /**
     * Returns whatever aes128.encryptWithBase64 produces for the JSON form of the ticket.
     */
    public static String build(Ticket ticket) {
        String json = gson.toJson(ticket);

        return aes128.encryptWithBase64(json);
    }

    private static String encode(Object v) {
        if (v != null) {
            String str = v.toString();
            if (str.length() > 0) {
                try {
                    return URLEncoder.encode(v.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return " ";
    }
}
