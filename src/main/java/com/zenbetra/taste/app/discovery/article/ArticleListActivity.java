/*
 * Shows a paged list of articles for a subject passed in the intent. Opening the screen or pulling
 * down requests page 1, and its result replaces the adapter's contents. Reaching the last row asks
 * the adapter whether more pages exist and which page is next, and that page is appended. Both the
 * success and the error path clear the top and bottom loading indicators.
 */
package com.zenbetra.taste.app.discovery.article;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDSubject;
import com.zenbetra.taste.components.rpc.http.model.HDSubjectCounter;
import com.zenbetra.taste.components.rpc.http.model.HDSubjectPage;
import com.zenbetra.taste.ui.listview.TRecyclerView;
import com.zenbetra.taste.ui.view.TPullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;

import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class ArticleListActivity extends TBaseActivity implements TRecyclerView.OnLastItemVisibleListener {

	@AutoInjector.ViewInject(R.id.pull_to_refresh)
	private TPullToRefreshView mPullToRefreshView;
	@AutoInjector.ViewInject(R.id.recycler_view)
	private TRecyclerView mRecyclerView;
	private ArticleAdapter mAdapter;
	
	/**
	 * Page numbering starts at 1. Only this page resets the list or shows the network error state.
	 */
	private static final int FIRST_PAGE = 1;
	
	HDSubject subject;
	HDSubjectCounter counter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		
		subject = getIntent().getParcelableExtra("subject");
		counter = getIntent().getParcelableExtra("counter");
		
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setItemAnimator(new ScaleInAnimator());
		// The adapter receives the subject and keeps the paging state that hasMore and nextPage
		// read.
		mAdapter = new ArticleAdapter(this, subject);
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
	
	/**
	 * The page is sent to the URL together with the subject's id. The page value decides whether
	 * the reply replaces the list or is appended to it.
	 */
	private void getData(final int page) {
		Type type = new TypeToken<HDData<HDSubjectPage>>() {
		}.getType();
		final String url = UrlManager.getSubjectViewUrl( page, subject.getId());
		new SimpleRequest<HDData<HDSubjectPage>>(type, Method.GET, url) {

			@Override
			public void onSuccess(HDData<HDSubjectPage> resp) {
				if (page == FIRST_PAGE) {
					mAdapter.setSuccess();
					// setSuccess comes before reset, which clears any earlier error state before
					// the fresh first page is shown.
					mAdapter.reset(resp.getData());
				} else {
					mAdapter.append(resp.getData());
				}
			}

			@Override
			public void onResponse(HDData<HDSubjectPage> response) {
				super.onResponse(response);
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}

			@Override
			public void onException(VolleyError error) {
				super.onException(error);
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
				// A failure on a later page keeps the rows already loaded. Only a first-page
				// failure switches the adapter to the network error view.
				if (page == FIRST_PAGE) {
					mAdapter.setInternetError();
				}
			}
		};
	}
	
	@Override
	public void onLastItemVisible() {
		if (mAdapter.hasMore()) {
			int page = mAdapter.nextPage();
			getData(page);
		} else {
			mPullToRefreshView.setBottomRefreshText( getString(R.string.no_more_data));
		}
	}
}
