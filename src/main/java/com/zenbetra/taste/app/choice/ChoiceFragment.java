/*
 * Hosts the home feed: it loads pages of HDChoicePage from the subject list URL and hands them to
 * ChoiceAdapter. Page one, loaded on start and on pull to refresh, replaces the rows; later pages,
 * requested when the last row becomes visible, are appended while the adapter reports more. Every
 * response or error stops both refresh spinners. While scrolling, the host activity's title shows
 * the day label of the first visible row.
 */
package com.zenbetra.taste.app.choice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDChoicePage;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.ui.view.TPullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;

public class ChoiceFragment extends TBaseFragment implements TRecyclerView.OnLastItemVisibleListener {

    /**
     * The page number that makes a response replace the adapter's rows rather than append to them.
     */
    public static final int FIRST_PAGE = 1;
    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    private TPullToRefreshView mPullToRefreshView;
    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;
    private ChoiceAdapter mAdapter;

    @Override
    protected int contentViewId() {
        return R.layout.fragment_home_page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ChoiceAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLastItemVisibleListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first visible row's day label is written to MainActivity's left title text,
                // so the title follows the section being read.
                int firstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition gives a negative value when no row is visible, so
                // the label is left unchanged then.
                if (firstVisiblePosition >= 0) {
                    ((MainActivity) getActivity()).getCustomTitleLeftText().setText(mAdapter.getTagName(firstVisiblePosition));
                }
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGoodsList(FIRST_PAGE);
            }
        });
        // The first load is posted 100 ms after setup, and the refresh spinner is shown so the
        // user sees it running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(true);
                getGoodsList(FIRST_PAGE);
            }
        }, 100);
    }

    /**
     * Each time the fragment is shown, the adapter checks the banner config again and adds or
     * removes the ad row. mAdapter is null until onActivityCreated, so a call before then does
     * nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mAdapter != null) {
            mAdapter.resetAD();
        }
    }

    /**
     * Requests one page. On success, page one marks the adapter successful and resets it, while
     * any other page is appended.
     */
    public void getGoodsList(final int page) {
        Type type = new TypeToken<HDData<HDChoicePage>>() {}.getType();
        new SimpleRequest<HDData<HDChoicePage>>(type, Request.Method.GET, UrlManager.getSubjectListUrl(page)) {
            @Override
            public void onSuccess(HDData<HDChoicePage> resp) {
                if (page == FIRST_PAGE) {
                    mAdapter.setSuccess();
                    mAdapter.reset(resp.getData());
                }
                else {
                    mAdapter.append(resp.getData());
                }
            }

            // Runs for every response, so the top and bottom refresh indicators are cleared
            // whatever the page.
            @Override
            public void onResponse(HDData<HDChoicePage> response) {
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
                // Only a failed first page marks the adapter with a network error; a failed later
                // page leaves the rows already loaded in place.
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

    /**
     * Requests the next page while the adapter reports more; otherwise it shows the no more data
     * text at the bottom.
     */
    @Override
    public void onLastItemVisible() {
        if (mAdapter.hasMore()) {
            getGoodsList(mAdapter.nextPage());
        }
        else {
            mPullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }


}
