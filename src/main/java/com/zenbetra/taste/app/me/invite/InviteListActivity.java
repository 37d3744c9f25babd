/*
 * Invite-list screen built on TBaseListActivity: it supplies the adapter, the URL for each page
 * and the page request. The base class provides FIRST_PAGE, the pull-to-refresh view and the
 * recycler view. getData replaces the adapter contents for the first page and appends for later
 * ones. Whether the first page has users decides between the success state and the empty state.
 */
package com.zenbetra.taste.app.me.invite;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDInviteUserPage;
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class InviteListActivity extends TBaseListActivity {

    private InviteAdapter mAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setCustomTitleText(R.string.invite_detail);
	}

    @Override
    public TRecyclerAdapter mAdapter() {
        // Created on the first call and reused, so every caller works with the same adapter that
        // getData fills.
        if(mAdapter == null) mAdapter = new InviteAdapter( this);
        return mAdapter;
    }

    @Override
    public String getUrl(int page) {
        return UrlManager.getMyInviteListUrl(page);
    }

    @Override
    public void getData(final int page) {
        Type type = new TypeToken<HDData<HDInviteUserPage>>(){}.getType();
        String url = getUrl(page);
        new SimpleRequest<HDData<HDInviteUserPage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDInviteUserPage> resp) {
                boolean isEmpty = true;
                // Example: a first page with no users shows the empty-state image and "还没有邀请好友".
                if(page == FIRST_PAGE){
                    if (resp.getData() != null && resp.getData().getList() != null && !resp.getData().getList().isEmpty()) {
                        isEmpty = false;
                    }
                    if(!isEmpty) mAdapter.setSuccess();
                    else mAdapter.setAdapterNoResult(R.drawable.fans_icon_list_empty, "还没有邀请好友");
                    // The first page replaces the list only when data is present; later pages hand
                    // their data to append.
                    if (resp.getData() != null) mAdapter.reset(resp.getData());
                }else mAdapter.append(resp.getData());
            }

            @Override
            public void onResponse(HDData<HDInviteUserPage> response) {
                super.onResponse(response);
                // Both indicators are cleared on a response and on a failure, so neither stays on.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
                // Only a failed first page shows the network-error state; a failed later page
                // keeps the rows already loaded.
                if(page == FIRST_PAGE){
                    mAdapter.setInternetError();
                }
            }
        };
    }
}
