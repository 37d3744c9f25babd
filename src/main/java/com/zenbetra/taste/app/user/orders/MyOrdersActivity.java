/*
 * Shows the user's orders as a paged list. getData fetches one page; page one replaces the adapter
 * content or shows an empty or network-error state, and later pages are appended. The refresh and
 * load-more indicators are stopped after each response or error. When a child screen returns
 * RESULT_OK, the list is reloaded from the first page so that changed order states appear.
 */
package com.zenbetra.taste.app.user.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDOrderPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MyOrdersActivity extends TBaseListActivity {
    private MyOrdersAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleText(R.string.my_orders);
    }

    @Override
    public TRecyclerAdapter mAdapter() {
        // Lazily created single adapter; getData's callbacks refer to the field, so it must exist
        // before a response arrives.
        if (mAdapter == null) {
            mAdapter = new MyOrdersAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public String getUrl(int page) {
       return UrlManager.getOrderListUrl(page);
    }

    @Override
    public void getData(final int page) {
        // Built with the same UrlManager call that getUrl makes, so both give the same address for
        // a page.
        String url = UrlManager.getOrderListUrl(page);
        Type type = new TypeToken<HDData<HDOrderPage>>() {
        }.getType();
        new SimpleRequest<HDData<HDOrderPage>>(type,
                Request.Method.GET, url) {

            @Override
            public void onSuccess(HDData<HDOrderPage> resp) {
                if (page == FIRST_PAGE) {
                    // Page one counts as empty when the body, its list or the list contents are
                    // missing, and then shows the empty-orders image and message instead of rows.
                    boolean isEmpty = (resp.getData() == null ||
                            resp.getData().getList() == null ||
                            resp.getData().getList().isEmpty());
                    if (!isEmpty) {
                        mAdapter.setSuccess();
                        mAdapter.reset(resp.getData());
                    } else {
                        mAdapter.setAdapterNoResult(R.drawable.
                                myorders_icon_list_empty, "还没有买过东西");
                    }
                } else {
                    // A later page with no body is dropped, leaving the loaded orders untouched.
                    if (resp.getData() != null) {
                        mAdapter.append(resp.getData());
                    }
                }
            }

            @Override
            public void onResponse(HDData<HDOrderPage> response) {
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                // Only page one shows the network-error state; a failed later page keeps the
                // orders on screen.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, and only the result code matters. The spinner is shown
        // first because the reload's response and error handlers turn it off again. Loading
        // FIRST_PAGE goes through reset, which replaces the old list.
        if (resultCode == Activity.RESULT_OK) {
            mPullToRefreshView.setRefreshing(true);
            getData(FIRST_PAGE);
        }
    }
}
