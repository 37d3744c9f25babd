/*
 * Shows a paged list of WeChat accounts fetched from UrlManager.getWeixinConnectUrl and parsed
 * into HDData<HDWXConnectPage>. getData builds a GET request for a page number, and its callbacks
 * feed WXConnectAdapter. On the first page the adapter is reset and switched to either an
 * empty-state view or the success state. Later pages are appended. Both the pull-to-refresh
 * spinner and the load-more flag are cleared whether the request succeeds or fails.
 */
package com.zenbetra.taste.app.me.wx;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDWXConnectPage;
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 微信绑定列表
 */
public class UserWXConnectListActivity extends TBaseListActivity {

    /**
     * Created lazily by mAdapter(). The request callbacks use this field directly, so mAdapter()
     * must have run before a response arrives.
     */
    private WXConnectAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleText(R.string.wx_connect_list);
    }

    @Override
    public TRecyclerAdapter mAdapter() {
        // Lazy creation means every call returns the same instance, which holds the items loaded
        // so far.
        if (mAdapter == null) {
            mAdapter = new WXConnectAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public String getUrl(int pageNumber) {
        return UrlManager.getWeixinConnectUrl(pageNumber);
    }

    @Override
    public void getData(final int page) {
        // The anonymous TypeToken subclass keeps the full nested generic type for parsing; a plain
        // class literal would lose HDWXConnectPage.
        Type classType = new TypeToken<HDData<HDWXConnectPage>>() {
        }.getType();
        String url = getUrl(page);
        new SimpleRequest<HDData<HDWXConnectPage>>(classType, Request.Method.GET, url) {

            @Override
            public void onSuccess(HDData<HDWXConnectPage> response) {
                // The first page replaces the contents and decides the empty state; any other page
                // is added to what is already shown.
                if (page == FIRST_PAGE) {
                    // Counts as no data when the payload is null, its list is null, or the list is
                    // empty; an empty list still reaches reset below and clears old items.
                    boolean noData = (response.getData() == null || response.getData().getList() == null || response.getData().getList().isEmpty());
                    if (noData) {
                        mAdapter.setAdapterNoResult(R.drawable.fans_icon_list_empty, "还没有绑定微信");
                    } else {
                        mAdapter.setSuccess();
                    }
                    if (response.getData() != null) {
                        mAdapter.reset(response.getData());
                    }
                } else {
                    mAdapter.append(response.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDWXConnectPage> response) {
                super.onResponse(response);
                // Runs after the success or failure handling in super, so neither indicator stays
                // stuck.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
                // Only a first-page failure shows the network error view; a failed later page
                // keeps the items already displayed.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
            }
        };
    }
}
