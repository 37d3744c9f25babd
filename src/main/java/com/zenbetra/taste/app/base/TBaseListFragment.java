/*
 * Paged list fragment: it inflates fragment_base_list, wires a recycler view and pull-to-refresh
 * once the activity exists, loads FIRST_PAGE shortly afterwards and on every pull, and requests
 * the adapter's next page when the last item becomes visible. Subclasses supply the adapter and
 * getData, which fetches a given page.
 */
package com.zenbetra.taste.app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.zenbetra.taste.R;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.yalantis.phoenix.PullToRefreshView;

public abstract class TBaseListFragment extends TBaseFragment implements TRecyclerView.OnLastItemVisibleListener {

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
    protected int contentViewId() {
        // TBaseFragment inflates this layout and injects the annotated fields from it in
        // onCreateView.
        return R.layout.fragment_base_list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // onActivityCreated follows onCreateView, so the injected fields are already set here.
        super.onActivityCreated(savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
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
