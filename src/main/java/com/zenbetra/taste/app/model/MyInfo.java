/*
 * Holds the signed-in user's data as three parts: the user, its detail and its connector. These
 * come from a login result or are set one by one after the empty constructor. Getters return
 * whatever reference was last stored, with no checks.
 */
package com.zenbetra.taste.app.model;

import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserConnect;
import com.zenbetra.taste.components.rpc.http.model.HDUserDetail;

public class MyInfo
{

    private HDUser mUser;
    private HDUserDetail mDetail;
    private HDUserConnect connector;
    /**
     * Marker values for absent data: null for strings and -1 for ints.
     */
    public static final String NO_DATA_STR = null;
    public static final int NO_DATA4INT = -1;

    /**
     * The login result must not be null; its three parts are stored as given.
     */
    public MyInfo(HDLoginResult result)
    {
        mUser = result.getUser();
        mDetail = result.getUserDetail();
        connector = result.getConnector();
    }

    public MyInfo() {}

    public HDUser getUser()
    {
        return mUser;
    }

    public void setUser(HDUser mUser)
    {
        this.mUser = mUser;
    }

    public HDUserDetail getDetail()
    {
        return mDetail;
    }

    public void setDetail(HDUserDetail mDetail)
    {
        this.mDetail = mDetail;
    }

    public HDUserConnect getConnector()
    {
        return connector;
    }

    public void setConnector(HDUserConnect connector)
    {
        this.connector = connector;
    }
}
