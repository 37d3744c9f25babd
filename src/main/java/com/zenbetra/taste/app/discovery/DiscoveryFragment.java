/*
 * Hosts the discovery list: it wires the recycler view to a DiscoveryAdapter, loads the first page
 * shortly after creation, reloads it on pull-to-refresh, and loads the next page when the last
 * item becomes visible. Each response goes to the adapter, where page FIRST_PAGE replaces the
 * content through reset and any other page extends it through append. After every response or
 * error, both the pull indicator and the last-item loading flag are turned off.
 */
package com.zenbetra.taste.app.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDDiscoveryPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.ui.view.TPullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;

import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class DiscoveryFragment extends TBaseFragment implements TRecyclerView.OnLastItemVisibleListener {
    public static final int FIRST_PAGE = 1;
    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    private TPullToRefreshView mPullToRefreshView;
    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;
    private DiscoveryAdapter mAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.fragment_discovery;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new ScaleInAnimator());
        mAdapter = new DiscoveryAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLastItemVisibleListener(this);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh requests FIRST_PAGE, so it goes through the reset path.
                getGoodsList(FIRST_PAGE);
            }
        });
        // The first load is posted on the fragment's handler with a 100 ms delay and turns the
        // refresh indicator on before requesting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(true);
                getGoodsList(FIRST_PAGE);
            }
        }, 100);
    }

    /**
     * Only builds the request; the page number picks the URL and, in the callbacks, reset versus
     * append.
     */
    public void getGoodsList(final int page) {
        // The TypeToken keeps the full generic type, so Gson can parse the body into
        // HDData<HDDiscoveryPage>; a plain class literal loses its type arguments through erasure.
        Type type = new TypeToken<HDData<HDDiscoveryPage>>() {
        }.getType();

        new SimpleRequest<HDData<HDDiscoveryPage>>(type, Request.Method.GET, UrlManager.getDiscoveryUrl(page)) {

            @Override
            public void onSuccess(HDData<HDDiscoveryPage> resp) {
                if (page == FIRST_PAGE) {
                    // Only a first page marks the adapter as successful and replaces its content.
                    mAdapter.setSuccess();
                    mAdapter.reset(resp.getData());
                } else {
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDDiscoveryPage> response) {
                // Both indicators are cleared after the base handling, whichever page was
                // requested.
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError volleyError) {
                super.onException(volleyError);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
                // A failed later page leaves the shown rows as they are; only a failed first page
                // puts the adapter into its error state.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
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
        // The next page number comes from the adapter's merged paging state; with no more pages,
        // the bottom text shows no_more_data instead.
        if (mAdapter.hasMore()) {
            getGoodsList(mAdapter.nextPage());
        } else {
            mPullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }
}
