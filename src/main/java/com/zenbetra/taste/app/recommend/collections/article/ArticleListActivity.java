/*
 * Lists articles from a paged subject-list endpoint, with pull-to-refresh at the top and loading
 * of more pages when the last item becomes visible. Both triggers go through getData: page one
 * resets the adapter and marks it successful, and any later page is appended. Each response or
 * error turns off both refresh indicators, and an error on page one switches the adapter to its
 * network-error state. The adapter's merged page decides whether another page exists and which
 * number to request next.
 */
package com.zenbetra.taste.app.recommend.collections.article;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDChoicePage;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDSubjectCounter;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;

public class ArticleListActivity extends TBaseActivity implements TRecyclerView.OnLastItemVisibleListener {

    private static final int FIRST_PAGE = 1;
    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;
    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    private PullToRefreshView mPullToRefreshView;
    HDSubjectCounter counter;
    private ArticleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        setCustomTitleText("全部攻略");
        counter = getIntent().getParcelableExtra("counter");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ArticleAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLastItemVisibleListener(this);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullToRefreshView.setRefreshing(true);
                getData(FIRST_PAGE);
            }
        });
        mPullToRefreshView.setRefreshing(true);
        getData(FIRST_PAGE);
    }

    private void getData(final int page) {
        // The anonymous TypeToken subclass keeps the generic type HDData<HDChoicePage> at runtime
        // so the response can be parsed into it.
        Type responseType = new TypeToken<HDData<HDChoicePage>>() {}.getType();
        final String url = UrlManager.getSubjectListUrl(page);
        // The request's callbacks close over page to decide between resetting and appending, and
        // between showing or hiding an error.
        new SimpleRequest<HDData<HDChoicePage>>(responseType, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDChoicePage> resp) {
                // Page one replaces the content, so a pull-to-refresh discards earlier pages; the
                // adapter is marked successful before reset.
                if (page == FIRST_PAGE) {
                    mAdapter.setSuccess();
                    mAdapter.reset(resp.getData());
                } else {
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDChoicePage> response) {
                super.onResponse(response);
                // Indicators are cleared after super handles the response, so both the top spinner
                // and the bottom loading state stop whichever page arrived.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                // Only a failed first page shows the network error; a failed later page leaves the
                // already loaded list in place.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }

    @Override
    public void onLastItemVisible() {
        // When the last page has been reached no request is made and the bottom indicator shows
        // the no-more-data text instead.
        if (mAdapter.hasMore()) {
            getData(mAdapter.nextPage());
        } else {
            mPullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }
}
