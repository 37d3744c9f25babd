/*
 * Lists paged search results for one keyword, which is passed in through the fragment arguments.
 * getData() posts the page number and keyword to the suggest-search URL and parses the reply as
 * HDData<HDFragmentSearchPage>. On the first page the result either resets the adapter or shows an
 * empty state; on later pages it is appended. The success and error paths both stop the
 * pull-to-refresh and last-item loading indicators.
 */
package com.zenbetra.taste.app.playing.search;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.TBaseListFragment;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentSearchPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FragmentResultList extends TBaseListFragment {
    private static final String KEYWORD = "KEYWORD";
    String keyword;

    /**
     * The keyword goes into the arguments bundle, which the framework restores when the fragment
     * is recreated; onCreate reads it back from there.
     */
    public static FragmentResultList newInstance(String keyword) {
        FragmentResultList fragment = new FragmentResultList();
        Bundle args = new Bundle();
        args.putString(KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentResultList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does; a fragment built with the bare
        // constructor has none, and getArguments() returns null.
        keyword = getArguments().getString(KEYWORD);
    }

    FragmentResultAdapter mAdapter;

    @Override
    public TRecyclerAdapter mAdapter() {
        if (mAdapter == null) {
            // Created on first request and reused, so getData() callbacks always update the same
            // adapter.
            mAdapter = new FragmentResultAdapter(getActivity());
        }
        return mAdapter;
    }

    @Override
    public String getUrl(int page) {
        // The page number is ignored here because the page travels as a POST parameter instead.
        return UrlManager.getSuggestSearchUrl();
    }

    @Override
    public void getData(final int page) {
        Type type = new TypeToken<HDData<HDFragmentSearchPage>>() {
        }.getType();
        String url = getUrl(page);
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // String.valueOf sends the text "null" when the keyword is null.
        params.put("keyWord", String.valueOf(keyword));
        new SimpleRequest<HDData<HDFragmentSearchPage>>(type,
                Request.Method.POST, url, params) {
            @Override
            public void onSuccess(HDData<HDFragmentSearchPage> resp) {
                // On the first page an absent data object, an absent list or an empty list all
                // count as no result and show the empty-state image and message instead of
                // resetting.
                if (page == FIRST_PAGE) {
                    boolean isEmpty = resp.getData() == null || resp.getData().list == null
                            || resp.getData().list.isEmpty();
                    if (!isEmpty) {
                        mAdapter.setSuccess();
                        mAdapter.reset(resp.getData());
                    } else {
                        mAdapter.setAdapterNoResult(R.drawable.search_fragment_icon_empty,
                                "没有找到你想要的，去看看别的");
                    }
                } else {
                    // Later pages are merged into the adapter's accumulated page.
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDFragmentSearchPage> response) {
                super.onResponse(response);
                // Runs after the base response handling, so the indicators stop whether or not
                // data arrived.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError exception) {
                super.onException(exception);
                if (page == FIRST_PAGE) {
                    // Only a first-page failure switches to the network-error state; a failed
                    // later page keeps the items already shown.
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }
}
