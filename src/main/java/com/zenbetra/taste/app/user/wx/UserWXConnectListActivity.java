/*
 * Shows a paged list of connected WX accounts. The base list activity calls getData with a page
 * number, which builds that page's URL, sends a GET and passes the parsed page to the adapter that
 * mAdapter() creates. The first page either replaces the adapter's rows or switches it to an empty
 * or network-error state, and later pages are appended. onResponse and onException each clear the
 * pull-to-refresh spinner and the last-item refresh flag, so another load can start.
 */
package com.zenbetra.taste.app.user.wx;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDWXConnectPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserWXConnectListActivity extends TBaseListActivity {
    /**
     * Created on the first call to mAdapter() and reused, so the base class and the request
     * callbacks below work on one instance.
     */
    private WXConnectAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleText(R.string.wx_connect_list);
    }

    @Override
    public TRecyclerAdapter mAdapter() {
        if (mAdapter == null)
            mAdapter = new WXConnectAdapter(this);
        return mAdapter;
    }

    @Override
    public String getUrl(int page) {
        return UrlManager.getWeixinConnectUrl(page);
    }


    @Override
    public void getData(final int page) {
        // TypeToken captures the full generic type HDData<HDWXConnectPage>, which a plain class
        // literal cannot express because of erasure, so the parser can build the nested page
        // object.
        Type classType = new TypeToken<HDData<HDWXConnectPage>>() {}.getType();
        String url = getUrl(page);

        new SimpleRequest<HDData<HDWXConnectPage>>(classType, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDWXConnectPage> resp) {
                // On the first page, a null data object, a null list or an empty list all count as
                // empty and show the placeholder instead of resetting.
                if (page == FIRST_PAGE) { // reset
                    boolean isEmpty = true;
                    if (resp.getData() != null) {
                        if (resp.getData().getList() != null) {
                            if (!resp.getData().getList().isEmpty()) {
                                isEmpty = false;
                            }
                        }
                    }

                    if (!isEmpty) {
                        mAdapter.setSuccess();
                        mAdapter.reset(resp.getData());
                    } else {
                        mAdapter.setAdapterNoResult(R.drawable.fans_icon_list_empty, "还没有绑定微信");
                    }

                } else if (resp.getData() != null) {
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDWXConnectPage> response) {
                super.onResponse(response);
                // Clearing both flags here and in onException lets the next pull or scroll to the
                // end trigger another request.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                // Only a first-page failure replaces the list with the error state. Failures on
                // later pages keep the rows already loaded.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }
}
