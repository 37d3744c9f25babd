/*
 * Base for a paged goods list screen, where subclasses supply only the URL for a given page. Once
 * the activity exists, it wires a linear recycler, the goods adapter, the last-item listener and
 * pull-to-refresh, then loads page 1 shortly after. A page 1 reply resets the adapter and any
 * later page appends, so the adapter's stored page number drives the next request. Success and
 * failure both stop the refresh spinner and clear the last-item refresh flag.
 */
package com.zenbetra.taste.app.exclusive.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;

public abstract class ExclusiveListBaseFragment extends TBaseFragment
        implements TRecyclerView.OnLastItemVisibleListener {

    /**
     * Pages are numbered from 1, and any load of this page replaces the list instead of extending
     * it.
     */
    public static final int FIRST_PAGE = 1;
    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    private PullToRefreshView mPullToRefreshView;
    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;

    private ExclusiveBaseAdapter mAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.fragment_goods_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ExclusiveBaseAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLastItemVisibleListener(this);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGoodsList(FIRST_PAGE);
            }
        });

        refresh();
    }

    protected void refresh() {
        // The spinner and the page 1 request run 100 ms after the call, through the handler,
        // rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(true);
                getGoodsList(FIRST_PAGE);
            }
        }, 100);
    }

    public abstract String getGoodsUrl(int page);

    public void getGoodsList(final int page) {

        Type type = new TypeToken<HDData<HDGoodsPage>>() {
        }.getType();

        new SimpleRequest<HDData<HDGoodsPage>>(type, Request.Method.GET, getGoodsUrl(page)) {
            @Override
            public void onSuccess(HDData<HDGoodsPage> resp) {
                // The captured page decides the mode: page 1 marks the adapter successful and
                // replaces its contents, and other pages add to the end.
                if (page == FIRST_PAGE) {
                    mAdapter.setSuccess();
                    mAdapter.reset(resp.getData());
                } else {
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDGoodsPage> response) {
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);

                // Only a failed first page switches the adapter to its network error state; a
                // failed later page leaves the loaded rows in place.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }

                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLastItemVisible() {
        // Requests the page after the last one loaded while the stored page says more exist;
        // otherwise it shows the no-more-data text at the bottom.
        if (mAdapter.hasMore()) {
            getGoodsList(mAdapter.nextPage());
        } else {
            mPullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }
}
