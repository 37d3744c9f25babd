/*
 * Hosts the whole-city list. It loads HDWholeCityPage data from the suggest whole-city URL into a
 * WholeCityAdapter and reloads page one on first start, on pull to refresh and on a city change.
 * It asks for the next page when the last row becomes visible. A city change that arrives while
 * the fragment is hidden is held until setUserVisibleHint next runs. On scroll it keeps a floating
 * section header, timeTag, labelled with the section of the top row and slid up as the next
 * section's header arrives.
 */
package com.zenbetra.taste.app.playing.list.wholecity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.components.event.CityChange;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDWholeCityPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;

public class WholeCityFragment extends TBaseFragment implements TRecyclerView.OnLastItemVisibleListener {
    /* ###############################################################
	 * Constant
	 ################################################################*/
    public static final int FIRST_PAGE = 1;

    /* ###############################################################
	 * View Holder
	 ################################################################*/
    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    protected PullToRefreshView mPullToRefreshView;
    @AutoInjector.ViewInject(R.id.recycler_view)
    protected TRecyclerView mRecyclerView;
    @AutoInjector.ViewInject(R.id.tag)
    private TextView tag;
    /**
     * An overlay above the list; onOffsetChange moves its Y and sets its text through tag.
     */
    @AutoInjector.ViewInject(R.id.type_tag)
    private View timeTag;

    /* ###############################################################
	 * Instance Variables
	 ################################################################*/
    LinearLayoutManager mLinearLayoutManager;
    WholeCityAdapter mAdapter;

    /**
     * Only its non-null state is read: it marks a city change that arrived while the fragment was
     * hidden.
     */
    City newCity = null;

    /* ###############################################################
	 * Override Methods
	 ################################################################*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored so that event handling, error handling and the floating header can
        // check visibility. A pending city change is used up on the next call, whatever its value,
        // giving one first-page reload however many changes arrived.
        this.isVisibleToUser = isVisibleToUser;
        if (newCity != null) {
            newCity = null;
            mPullToRefreshView.setRefreshing(true);
            getData(FIRST_PAGE);
        }
    }

    @Override
    protected int contentViewId() {
        return R.layout.fragment_whole_city;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // list
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new WholeCityAdapter(getActivity());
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
                onOffsetChange();
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(FIRST_PAGE);
            }
        });
        // The initial load runs 100 ms after activity creation through handler and turns the
        // spinner on itself, since no pull started it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(true);
                getData(FIRST_PAGE);
            }
        }, 100);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering on attach and unregistering on detach set the window in which
        // onEventMainThread receives CityChange events.
        TApplication.getEventBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TApplication.getEventBus().unregister(this);
    }

    /**
     * When visible, the list reloads page one at once; when hidden, the change is kept for
     * setUserVisibleHint.
     */
    public void onEventMainThread(CityChange event) {
        if (isVisibleToUser) {
            mPullToRefreshView.setRefreshing(true);
            getData(FIRST_PAGE);
        } else {
            newCity = event.city;
        }
    }


    public void getData(final int page) {
        // The TypeToken keeps the full generic type HDData<HDWholeCityPage> so the response can be
        // parsed into it.
        final Type type = new TypeToken<HDData<HDWholeCityPage>>() {
        }.getType();
        new SimpleRequest<HDData<HDWholeCityPage>>(type, Request.Method.GET, UrlManager.getSuggestWholeCityUrl()) {
            @Override
            public void onSuccess(HDData<HDWholeCityPage> data) {
                HDWholeCityPage hdWholeCityPage = data.getData();
                // A null page, or one whose hot and latest lists are both empty, shows the empty
                // state and leaves the list alone; otherwise the adapter is reset with the page.
                boolean isAdapterNoResult = hdWholeCityPage == null || (hdWholeCityPage.hotList.isEmpty() && hdWholeCityPage.latestList.isEmpty());
                if (!isAdapterNoResult) {
                    mAdapter.setSuccess();
                    mAdapter.reset(hdWholeCityPage);
                } else {
                    mAdapter.setAdapterNoResult(R.drawable.list_empty_user_profile, "暂无数据");
                }
            }

            @Override
            public void onResponse(HDData<HDWholeCityPage> response) {
                super.onResponse(response);
                // Both refresh indicators stop after the superclass has handled the response.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError e) {
                // The superclass error handling runs only while visible. Only a failed first page
                // replaces the list with the network-error state, so rows already loaded stay on
                // screen when a later page fails.
                if (isVisibleToUser) {
                    super.onException(e);
                }
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }

    /**
     * Set in setUserVisibleHint; it gates event reloads, error handling and header updates.
     */
    boolean isVisibleToUser = false;
    boolean timeTagVisible = false;
    int timeTagY = 0;

    /**
     * Positions the floating header from the first completely visible row. Index 0 hides it, and
     * -1 (no row fully visible) leaves it as it is. A non-header row sets the label to that row's
     * section at Y 0. A header row pushes the overlay up by the amount they overlap: with a 40 px
     * overlay and the header's top at 25 px, timeTagY is -15, so the overlay sits 15 px above the
     * top and shows the previous row's section. With the header's top at 60 px, the result of 20
     * is clamped to 0.
     */
    public void onOffsetChange() {
        if (isVisibleToUser) {
            if (mAdapter.dataList.size() == 0) return;
            int findFirstCompletelyVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int first = findFirstCompletelyVisibleItemPosition;
            if (first > 0) {
                if (mAdapter.dataList.get(first).type == WholeCityAdapter.TYPE_TAG) {
                    View vv = mLinearLayoutManager.findViewByPosition(first);
                    int top = vv.getTop();
                    timeTagVisible = true;
                    timeTag.setVisibility(View.VISIBLE);
                    timeTagY = top - timeTag.getHeight();
                    if (timeTagY > 0) {
                        timeTagY = 0;
                        timeTag.setY(timeTagY);
                    } else if (timeTagY + timeTag.getHeight() < 0) {
                        timeTagY = 0;
                        WholeCityAdapter.ItemData itemData = mAdapter.dataList.get(first);
                        setTag(itemData);
                        timeTag.setY(timeTagY);
                    } else {
                        int previous = first - 1;
                        // Index 0 is excluded, so the label stays as it is when the row above is
                        // the first header.
                        if (previous > 0) {
                            WholeCityAdapter.ItemData itemData = mAdapter.dataList.get(previous);
                            setTag(itemData);
                        }
                        timeTag.setY(timeTagY);
                    }
                } else {
                    timeTagVisible = true;
                    timeTag.setVisibility(View.VISIBLE);
                    WholeCityAdapter.ItemData itemData = mAdapter.dataList.get(first);
                    setTag(itemData);
                    if (timeTagY != 0) {
                        timeTagY = 0;
                    }
                    timeTag.setY(timeTagY);
                }
            } else if (first == 0) {
                timeTagVisible = false;
                timeTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the overlay the same way TagViewHolder sets a header row, so the two look alike.
     */
    private void setTag(WholeCityAdapter.ItemData itemData) {
        tag.setCompoundDrawablesWithIntrinsicBounds(itemData.iconResId, 0, 0, 0);
        tag.setText(itemData.tagName);
    }

    @Override
    public void onLastItemVisible() {
        if (mAdapter.hasMore()) {
            int next = mAdapter.nextPage();
            getData(next);
        } else {
            mPullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }
}
