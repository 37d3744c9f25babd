/*
 * Paged list activity: it shows a recycler view with pull-to-refresh, loads page FIRST_PAGE
 * shortly after creation and on every pull, and asks for the adapter's next page when the last
 * item becomes visible. Subclasses supply the adapter and getData, which fetches a given page.
 */
package com.zenbetra.taste.app.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.zenbetra.taste.R;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.yalantis.phoenix.PullToRefreshView;

public abstract class TBaseListActivity extends TBaseActivity implements TRecyclerView
        .OnLastItemVisibleListener {

    /**
     * Pages are numbered from 1.
     */
    public static final int FIRST_PAGE = 1;

    /**
     * 列表
     */
    @AutoInjector.ViewInject(R.id.recycler_view)
    protected TRecyclerView mRecyclerView;

    /**
     * 下拉刷新
     */
    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    protected PullToRefreshView mPullToRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the custom-title path, so AutoInjector fills mRecyclerView and mPullToRefreshView
        // before the next lines use them.
        setContentView(R.layout.activity_base_list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter());
        mRecyclerView.setOnLastItemVisibleListener(this);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(FIRST_PAGE);
            }
        });

        // The first load waits 100 ms and shows the refresh spinner before fetching.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(true);
                getData(FIRST_PAGE);
            }
        }, 100);
    }

    public abstract TRecyclerAdapter mAdapter();

    public abstract void getData(int page);

    /**
     * 本function 已废弃
     *
     * @return url to get data
     */
    @Deprecated
    public abstract String getUrl(int page);

    @Override
    public void onLastItemVisible() {
        // Paging reads a fresh mAdapter() result, so it matches the shown list only if mAdapter()
        // returns the same adapter each time; with no more pages only the footer text changes.
        if (mAdapter().hasMore()) {
            getData(mAdapter().nextPage());
        } else {
            mPullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }
}
