/*
 * Screen that loads paged trip-plan choices into a two-column WeekAdapter grid. Page 1 comes from
 * the initial load, pull-to-refresh or a city change. Later pages are requested when the last item
 * becomes visible. Each response either replaces or extends the adapter, and every outcome clears
 * the refresh and loading indicators. City changes that arrive while the fragment is hidden are
 * remembered and replayed when it becomes visible.
 */
package com.zenbetra.taste.app.week;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.components.event.CityChange;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDChoicePage;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;

public class WeekFragment extends TBaseFragment implements TRecyclerView.OnLastItemVisibleListener {
    private WeekAdapter mAdapter;

    public static final int FIRST_PAGE = 1;

    @AutoInjector.ViewInject(R.id.trip_plan_layout)
    private FrameLayout tripPlanLayout;

    @AutoInjector.ViewInject(R.id.trip_plan_pull_to_refresh)
    private PullToRefreshView pullToRefreshView;

    @AutoInjector.ViewInject(R.id.trip_plan_recycler_view)
    private TRecyclerView recyclerView;

    private GridLayoutManager gridLayoutManager;
    /**
     * Non-null only while a city change is waiting for the fragment to become visible.
     */
    City newCity =null;
    boolean isVisibleToUser = false;

    public WeekFragment() {
        super();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;

        // Clears the pending city before reloading, so a repeated visibility change does not
        // reload again.
        if (isVisibleToUser && newCity != null) {
            //从其他城市切换过来，刷新
            newCity = null;

            getDataList(FIRST_PAGE);
        }
    }

    @Override
    protected int contentViewId() {
        return R.layout.fragment_trip_plan;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregister in onDestroy.
        TApplication.getEventBus().register(this);
        // Top padding equal to the action bar height keeps the first row from sitting under the
        // bar.
        tripPlanLayout.setPadding(0, ((MainActivity) getActivity()).getActionBarHelper().getHeight(), 0, 0);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataList(FIRST_PAGE);
            }
        });

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only article rows take one of the two spans. Header, footer and no-result rows
                // take both, i.e. the full width.
                if (mAdapter.getItemViewType(position) == WeekAdapter.TYPE_TRIP_PLAN) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new WeekAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnLastItemVisibleListener(this);

        getDataList(FIRST_PAGE);
    }

    public void getDataList(final int page) {

        // The anonymous TypeToken subclass captures the full generic type, so HDData<HDChoicePage>
        // can be parsed.
        Type t = new TypeToken<HDData<HDChoicePage>>() {
        }.getType();

        new SimpleRequest<HDData<HDChoicePage>>(t, Request.Method.GET, UrlManager.getSubjectListUrl(page)) {
            @Override
            public void onSuccess(HDData<HDChoicePage> resp) {
                // Page 1 replaces all content, so refreshes and city changes discard earlier
                // pages; any other page is merged onto them.
                if (page == FIRST_PAGE) {
                    mAdapter.reset(resp.getData());
                } else {
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDChoicePage> response) {
                super.onResponse(response);

                // Clears all three indicators, whichever of them started this request.
                pullToRefreshView.setRefreshing(false);
                recyclerView.setLastItemVisibleRefresh(false);
                mAdapter.setLoading(false);
            }

            @Override
            public void onException(VolleyError error) {
                // The error is passed up only while the fragment is visible.
                if (isVisibleToUser) {
                    super.onException(error);
                }

                if (page == FIRST_PAGE) {
                    // Only a first-page failure replaces the list with the network-error row; a
                    // failed later page keeps what is already shown.
                    mAdapter.setInternetError();
                }

                pullToRefreshView.setRefreshing(false);
                recyclerView.setLastItemVisibleRefresh(false);
                mAdapter.setLoading(false);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TApplication.getEventBus().unregister(this);
    }

    /**
     * A visible fragment reloads at once. A hidden one stores the city, and setUserVisibleHint
     * reloads when it is shown.
     */
    public void onEventMainThread(CityChange cityChange) {
        if (isVisibleToUser) {
            getDataList(FIRST_PAGE);
        } else {
            newCity = cityChange.city;
        }
    }

    @Override
    public void onLastItemVisible() {
        if (mAdapter.hasMore()) {
            // Scrolls to the end so the footer is on screen, then requests the next page and shows
            // the footer spinner.
            gridLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount(), 0);
            getDataList(mAdapter.nextPage());
            mAdapter.setLoading(true);
        } else {
            // With no further pages, only the bottom text changes and no request is made.
            pullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }

    }

}
