/*
 * Holds one step of a guided conversation: a session id, messages, selectable options, the current
 * question id and the sending user.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.List;

public class HDTravelGuideResp {
    public String sessionID;
    public List<Message> msgs;
    public List<Option> options;

    public String questionID;
    public HDUser from;

    private String QUSTION_ID_GUIDE_END = "0";

    public static class Option {
        public String id;
        public String name;
        public String next;
    }

    public static class Message {
        public String type;
        public long time;
        public String content;
        public String fragments;
        public String id;
        public String sessionID;
    }

    /**
     * The guide counts as ended when no options are offered: a null list and an empty list both
     * return true.
     */
    public boolean isEnd() {
        return options == null || options.isEmpty();
    }
}
