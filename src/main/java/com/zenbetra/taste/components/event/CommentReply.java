/*
 * Event with public user and reply fields, both null until the sender fills them.
 */
package com.zenbetra.taste.components.event;

import com.zenbetra.taste.components.rpc.http.model.HDReply;
import com.zenbetra.taste.components.rpc.http.model.HDUser;

public class CommentReply {

    public HDUser user;
    public HDReply reply;

    public CommentReply() {
    }
}
