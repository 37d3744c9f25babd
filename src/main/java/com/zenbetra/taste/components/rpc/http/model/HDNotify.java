package com.zenbetra.taste.components.rpc.http.model;

/**
 * One notification. Which ids are set depends on its kind: a reply, a followed user's new
 * article, or a system notice with a title and url.
 */
public class HDNotify {

    private String title;
    private String url;
    private String articleID;
    private String replyID;
    private String followedID;
    private long createTime;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getArticleID() {
        return articleID;
    }

    public String getReplyID() {
        return replyID;
    }

    public String getFollowedID() {
        return followedID;
    }

    public long getCreateTime() {
        return createTime;
    }
}
