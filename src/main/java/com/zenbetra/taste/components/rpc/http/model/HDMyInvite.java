/*
 * Holds an invite code and a total count; it has no setters and is not Parcelable.
 */
package com.zenbetra.taste.components.rpc.http.model;

public class HDMyInvite {

    private String inviteCode;
    private int totalCount;

    public String getInviteCode() {
        return inviteCode;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
