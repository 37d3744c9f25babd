/*
 * Shows a paged list of goods for either a "nearby" or a "search" query, chosen by the "type"
 * argument. For "nearby" it starts the location manager and polls the inherited handler until a
 * non-zero last location turns up, and only then asks for page one. "search" asks for page one at
 * once. Each request's URL comes from getUrl. A first page resets the adapter and picks its
 * success or empty state, while later pages, fetched when the last row becomes visible, are
 * appended. Both the response and error callbacks stop the refresh spinner and the last-item
 * loading flag.
 */
package com.zenbetra.taste.app.exclusive.base;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TLocationManager;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDSearchPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;

import jp.wasabeef.recyclerview.animators.ScaleInTopAnimator;

public class ExclusiveResultListFragment extends TBaseFragment implements TRecyclerView.OnLastItemVisibleListener {

    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;
    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    private PullToRefreshView mPullToRefreshView;

    private SearchResultAdapter mAdapter;

    /**
     * Page numbers start at 1. onSuccess and onException compare against this value to tell a
     * fresh load (reset) from a scroll load (append).
     */
    private int FIRST_PAGE = 1;
    private String type;
    private String condition;
    private String exclusive;
    /**
     * lat and lng stay 0 until a location fix arrives. Only the nearby URLs use them.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * retryTime counts failed location checks. waitingTime is the delay in milliseconds between
     * checks.
     */
    private int retryTime = 0;
    private long waitingTime = 2000;
    private Runnable runnable;

    @Override
    protected int contentViewId() {
        return R.layout.fragment_exclusive_search_result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment needs an arguments bundle. A type other than "nearby" or "search" makes
        // init issue no request, and getUrl returns null.
        type = getArguments().getString("type");
        condition = getArguments().getString("condition");
        exclusive = getArguments().getString("exclusive");
        
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new ScaleInTopAnimator());
        mAdapter = new SearchResultAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLastItemVisibleListener(this);
        // A pull always reloads page one with the current lat and lng. For "nearby" these are
        // still 0 if no fix has arrived yet.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(FIRST_PAGE);
            }
        });
        // init runs after the adapter and listeners are attached, so any response already has
        // somewhere to land.
        init();

    }

    private void init() {
        if (TextUtils.equals(type,"nearby")) {
            TLocationManager.getInstance().start();
            // The spinner is shown while waiting for a fix. A response, an error, or giving up on
            // location clears it.
            mPullToRefreshView.setRefreshing(true);
            waitLocationService();
        }else if(TextUtils.equals(type,"search")){
            getData(FIRST_PAGE);
        }
    }

    public void waitLocationService() {
        runnable = new Runnable() {
            public void run() {
                Location locationGet = TLocationManager.getLastLocation(TApplication.getContext());
                // A zero latitude or longitude counts as no fix. The first check runs at 2 s and
                // retries run every 2 s while retryTime goes 0 to 4, so the fifth check (about 10
                // s in) finds retryTime == 4 and gives up.
                if (locationGet.getLatitude()==0||locationGet.getLongitude()==0) {
                    if (retryTime == 4) {
                        CommonMethod.showToast("定位失败!");
                        mPullToRefreshView.setRefreshing(false);
                        return;
                    }
                    retryTime++;
                    // This reposts the same runnable, so removeCallbacks(runnable) in onDestroy
                    // also cancels a pending retry.
                    handler.postDelayed(this, waitingTime);
                } else {
                    lat = locationGet.getLatitude();
                    lng = locationGet.getLongitude();
                    getData(FIRST_PAGE);
                }
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onLastItemVisible() {
        // The page number comes from the adapter, which derives it from the last page it received.
        getData(mAdapter.nextPage());
    }
    
    private void getData(final int page) {

        // The anonymous TypeToken subclass keeps the full generic type HDData<HDSearchPage> so the
        // response can be parsed into it.
        final Type type = new TypeToken<HDData<HDSearchPage>>() {
        }.getType();
        String url = getUrl(page);
        new SimpleRequest<HDData<HDSearchPage>>(type, Request.Method.GET, url) {

            @Override
            public void onSuccess(HDData<HDSearchPage> resp) {
                // Only page one sets the adapter state. An empty result means null data, a null
                // list, or an empty list.
                if (page == FIRST_PAGE) {
                    boolean isEmpty = resp.getData() == null || resp.getData().getList() == null || resp.getData().getList().isEmpty();
                    if (!isEmpty){
                        mAdapter.setSuccess();
                    }else if (TextUtils.equals(ExclusiveResultListFragment.this.type,"nearby")) {
                        mAdapter.setAdapterNoResult(R.drawable.exclusive_icon_nearby_empty,"附近还没有东西，去看看别的");
                    } else if(TextUtils.equals(ExclusiveResultListFragment.this.type,"search")){
                        mAdapter.setAdapterNoResult(R.drawable.exclusive_icon_search_empty,"没找到你想要的，去看看别的");
                    }
                    // reset also runs when data is null, because the adapter's append ignores a
                    // null page.
                    mAdapter.reset(resp.getData());
                } else {
                    mAdapter.append(resp.getData());
                }

            }

            @Override
            public void onResponse(HDData<HDSearchPage> response) {
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
                // A failed later page leaves the rows already shown in place. Only page one
                // switches the adapter to the network-error state.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
            }

        };
    }

    /**
     * Returns null for a "nearby" type whose exclusive is neither "food" nor "active", and for any
     * unknown type.
     */
    public String getUrl(int page){
        if (TextUtils.equals(type,"nearby")) {
            if (TextUtils.equals(exclusive,"food")) {
                return UrlManager.getNearFoodListUrl(page,lat,lng);
            }else if(TextUtils.equals(exclusive,"active")){
                return UrlManager.getNearActiveListUrl(page,lat,lng);
            }
        }else if(TextUtils.equals(type,"search")){
            return UrlManager.getSearchGoodsUrl(page,condition);
        }
        return null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // runnable is set only on the "nearby" path. Removing it stops location polling from
        // touching views after destroy.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
