/*
 * Lists the goods a user wants, page by page, on top of TBaseListActivity: the user comes from the
 * intent or falls back to the signed-in user, getUrl builds each page's URL for that user and
 * getData fetches it into a lazily created WannaGoAdapter. The first page decides between the
 * list, an empty state and a network error state; later pages are appended.
 */
package com.zenbetra.taste.app.me.profile;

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
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WannaGoActivity extends TBaseListActivity {

    private HDUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The user is resolved before super.onCreate, so it is already set during the base setup.
        user = getIntent().getParcelableExtra("user");
        if(user==null){
            user=TApplication.getMyInfo().getUser();
        }
        super.onCreate(savedInstanceState);

        setCustomTitleText(R.string.i_wanna_go);
    }
    WannaGoAdapter mAdapter;
    /**
     * Creates the adapter on first call and returns the same instance afterwards.
     */
    @Override
    public TRecyclerAdapter mAdapter() {
        if (mAdapter == null) {
            mAdapter = new WannaGoAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public String getUrl(int page) {
        return UrlManager.getILikeGoodsListUrl(page,user.getId());
    }
    @Override
    public void getData(final int page) {
        Type type = new TypeToken<HDData<HDLikeGoodsPage>>() {
        }.getType();
        String url = getUrl(page);

        new SimpleRequest<HDData<HDLikeGoodsPage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDLikeGoodsPage> resp) {
                if (page == FIRST_PAGE) {
                    // A null page, null list or empty list all count as no results and show the
                    // empty-state image and message; the data is still reset whenever the page is
                    // non-null.
                    boolean isEmpty =
                            resp.getData() == null || (resp.getData().getList()==null)
                                    || resp.getData().getList().isEmpty();
                    if(!isEmpty){
                        mAdapter.setSuccess();
                    }else {
                        mAdapter.setAdapterNoResult(R.drawable.list_empty_user_wanna_go,
                                "还没有想去的餐厅或活动");
                    }

                    if (resp.getData() != null) {
                        mAdapter.reset(resp.getData());
                    }
                } else if (resp.getData() != null) {
                    mAdapter.append(resp.getData());
                }

            }


            @Override
            public void onResponse(HDData<HDLikeGoodsPage> response) {
                super.onResponse(response);
                // Both the success and failure paths stop the pull-to-refresh spinner and the
                // load-more-at-bottom state.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
                // Only a failure on the first page switches the adapter to its network error
                // state; a failed later page keeps the rows already shown.
                if(page==FIRST_PAGE){
                    mAdapter.setInternetError();
                }
            }
        };
    }
}
