/*
 * Maps one row of the SuggestMessage table through ORMLite annotations. A row is built either from
 * a server guide response or from text the local user types. Each instance gets a random UUID as
 * its local key, and remoteId keeps the server's id. The time column orders rows for both
 * DataBaseHelper's history query and compareTo. The fragments column holds raw JSON that
 * getPlayFragmentPage parses on demand.
 */
package com.zenbetra.taste.components.datebase.model;

import com.zenbetra.taste.components.rpc.http.model.HDFragmentSearchPage;
import com.zenbetra.taste.components.rpc.http.model.HDTravelGuideResp;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 游记推荐的消息
 */
@DatabaseTable(tableName = "SuggestMessage")
public class SuggestMessageModel implements Comparable<SuggestMessageModel> {

    /**
     * Column names shared by the annotations below; DataBaseHelper orders history by the literal
     * "time", which must stay equal to TIME.
     */
    public static final String HEAD_IMG_URL = "headImgURL";
    public static final String USER_ID = "userID";
    public static final String NICK_NAME = "nickName";
    public static final String ID = "id";
    public static final String REMOTE_ID = "remoteId";
    public static final String CONTENT = "content";
    public static final String SESSION_ID = "sessionID";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String FRAGMENTS = "fragments";

    @DatabaseField(columnName = HEAD_IMG_URL)
    private String headImgURL;

    @DatabaseField(columnName = USER_ID)
    private String userID;

    @DatabaseField(columnName = NICK_NAME)
    private String nickName;

    /**
     * The key is a random UUID, so saving the same server message twice gives two rows.
     */
    @DatabaseField(columnName = ID, id = true)
    private String id;

    @DatabaseField(columnName = REMOTE_ID)
    private String remoteId;

    @DatabaseField(columnName = CONTENT)
    private String content;

    @DatabaseField(columnName = SESSION_ID)
    private String sessionID;

    @DatabaseField(columnName = TIME)
    private long time;

    @DatabaseField(columnName = TYPE)
    private String type;

    @DatabaseField(columnName = FRAGMENTS)
    private String fragments;

    /**
     * Returns null, not an empty list, when the response or its message list is null or empty;
     * every message takes its sender fields from guideResp.from.
     */
    public static List<SuggestMessageModel> fromGuideResp(HDTravelGuideResp guideResp) {
        List<SuggestMessageModel> list = null;
        if (guideResp != null && guideResp.msgs != null && !guideResp.msgs.isEmpty()) {
            list = new ArrayList<SuggestMessageModel>();
            HDUser hdUser = guideResp.from;
            long timeStamp = System.currentTimeMillis();
            for (HDTravelGuideResp.Message message : guideResp.msgs) {
                SuggestMessageModel messageModel = new SuggestMessageModel();
                messageModel.headImgURL = hdUser.getHeadImgURL();
                messageModel.userID = hdUser.getId();
                messageModel.nickName = hdUser.getNickName();
                messageModel.id = UUID.randomUUID().toString();
                messageModel.remoteId = message.id;
                messageModel.content = message.content;
                messageModel.sessionID = message.sessionID;
                // Timestamps step by one millisecond per message so time order keeps the
                // response's order: starting at 1000, three messages get 1000, 1001 and 1002.
                messageModel.time = timeStamp++;
                messageModel.type = message.type;
                messageModel.fragments = message.fragments;
                list.add(messageModel);
            }
        }
        return list;
    }

    /**
     * No-argument constructor used by fromGuideResp and by ORMLite when it builds rows it reads.
     */
    private SuggestMessageModel() {
    }

    /**
     * Builds a locally written text message with an empty remoteId, type "text", no fragments and
     * the current time.
     */
    public SuggestMessageModel(HDUser hdUser, String content, String sessionID) {
        this.headImgURL = hdUser.getHeadImgURL();
        this.userID = hdUser.getId();
        this.nickName = hdUser.getNickName();
        this.id = UUID.randomUUID().toString();
        this.remoteId = "";
        this.content = content;
        this.sessionID = sessionID;
        this.time = System.currentTimeMillis();
        this.type = "text";
        this.fragments = null;
    }

    public String getHeadImgURL() {
        return headImgURL;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getSessionID() {
        return sessionID;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getFragments() {
        return fragments;
    }

    /**
     * Parses the stored fragments JSON on every call; null fragments yield null.
     */
    public HDFragmentSearchPage getPlayFragmentPage() {
        Gson gson = new Gson();
        HDFragmentSearchPage page = gson.fromJson(fragments,
                new TypeToken<HDFragmentSearchPage>() {
                }.getType());
        return page;
    }

    @Override
    public int compareTo(SuggestMessageModel another) {
        // Orders by time ascending and returns only -1, 0 or 1: times 5 and 9 give -1.
        return this.time - another.time > 0 ? 1 : (this.time - another.time == 0 ? 0 : -1);
    }
}
