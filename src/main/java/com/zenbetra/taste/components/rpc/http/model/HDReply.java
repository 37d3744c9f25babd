/*
 * Holds one reply to an article, with its author id, the reply it answers, a status and a boxed
 * del flag. Every getter returns its field unchanged except getContent, which swaps in a notice
 * for the delete and block statuses.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.text.TextUtils;

public class HDReply {
    String id;
    String articleID;
    String content;
    long createTime;
    String userID;
    String replyID;
    String status;
    /**
     * Boxed, so it can be null as well as DEL_CAN or DEL_CAN_NOT.
     */
    Integer del;

    public static final String STATUS_NORMAL = "normal";
    public static final String STATUS_BLOCK = "block";
    public static final String STATUS_DELETE = "delete";

    public static final int DEL_CAN = 1;
    public static final int DEL_CAN_NOT = 0;

    public String getId() {
        return id;
    }

    public String getArticleID() {
        return articleID;
    }

    /**
     * Returns "该评论已被删除" (this comment has been deleted) for STATUS_DELETE and "该评论已被屏蔽" (this
     * comment has been blocked) for STATUS_BLOCK. A null, normal or any other status returns
     * content as stored.
     */
    public String getContent() {
        if (TextUtils.equals(status, STATUS_DELETE)) return "该评论已被删除";
        else if (TextUtils.equals(status, STATUS_BLOCK)) return "该评论已被屏蔽";
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getUserID() {
        return userID;
    }

    public String getReplyID() {
        return replyID;
    }

    public String getStatus() {
        return status;
    }

    public Integer getDel() {
        return del;
    }
}
