/*
 * Full-screen, paged list of the goods a user wants to go to, built on TBaseListActivity, which
 * calls getData with page numbers. The user comes from the "user" extra, falling back to the
 * signed-in user. Page one shows the results, an empty state or a network error, and later pages
 * append. Every response or error stops both refresh indicators.
 */
package com.zenbetra.taste.app.user.profile;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDLikeGoodsPage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WannaGoActivity extends TBaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The user is resolved before super.onCreate, so it is set before any base-class setup
        // runs.
        user = getIntent().getParcelableExtra("user");
        if (user == null) {
            user = TApplication.getMyInfo().getUser();
        }
        super.onCreate(savedInstanceState);
        setCustomTitleText(R.string.i_wanna_go);
    }

    WannaGoAdapter mAdapter;
    private HDUser user;

    @Override
    public TRecyclerAdapter mAdapter() {
        if (mAdapter == null) {
            mAdapter = new WannaGoAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public String getUrl(int page) {
        return UrlManager.getILikeGoodsListUrl(page, user.getId());
    }

    @Override
    public void getData(final int page) {
        Type type = new TypeToken<HDData<HDLikeGoodsPage>>() { }.getType();
        String url = getUrl(page);
        new SimpleRequest<HDData<HDLikeGoodsPage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDLikeGoodsPage> resp) {
                if (page == FIRST_PAGE) {
                    // Null data, a null list or an empty list all count as empty and show the
                    // empty-state image and message.
                    boolean empty = (resp.getData() == null || resp.getData().getList() == null || resp.getData().getList().isEmpty());
                    if (!empty) {
                        mAdapter.setSuccess();
                        mAdapter.reset(resp.getData());
                    } else {
                        mAdapter.setAdapterNoResult(R.drawable.list_empty_user_wanna_go, "\u8fd8\u6ca1\u6709\u60f3\u53bb\u7684\u9910\u5385\u6216\u6d3b\u52a8");
                    }
                }else if (resp.getData() != null) {
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDLikeGoodsPage> response) {
                super.onResponse(response);
                // Clears the pull-to-refresh and load-more indicators after every response,
                // including empty ones.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                // Only a first-page failure shows the error state; a later-page failure keeps the
                // items already loaded.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }
}
