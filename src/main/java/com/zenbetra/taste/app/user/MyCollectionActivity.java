/*
 * Shows three paged lists of what the user passed in the intent has liked (goods, tenants,
 * articles), one per radio tab, fetched over HTTP with SimpleRequest. Tab changes, pull-to-refresh
 * and reaching the last visible row each read the checked radio id and call the matching loader. A
 * page-1 load clears the adapter and bumps mLoadGeneration, and later pages append. Success
 * callbacks from an older generation are dropped, so a slow reply for a previous tab cannot
 * overwrite the current list. Tab labels take their counts from the first-page response of any
 * tab.
 */
package com.zenbetra.taste.app.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDLikeGoodsPage;
import com.zenbetra.taste.components.rpc.http.model.HDLikeTenantPage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserArticlePage;
import com.zenbetra.taste.components.rpc.http.model.HDUserCounter;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;

public class MyCollectionActivity extends TBaseActivity
		implements TRecyclerView.OnLastItemVisibleListener, RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Page numbers start at 1. Passing this value to a loader resets the list and starts a new
	 * generation instead of appending.
	 */
	private static final int FIRST_PAGE = 1;

	@AutoInjector.ViewInject(R.id.radio)
	private RadioGroup mRadioGroup;
	
	@AutoInjector.ViewInject(R.id.pull_to_refresh)
	protected PullToRefreshView mPullToRefreshView;
	
	@AutoInjector.ViewInject(R.id.recycler_view)
	private TRecyclerView mRecyclerView;

	@AutoInjector.ViewInject(R.id.profile_tab1)
	private RadioButton tab1;

	@AutoInjector.ViewInject(R.id.profile_tab2)
	private RadioButton tab2;

	@AutoInjector.ViewInject(R.id.profile_tab3)
	private RadioButton tab3;
	
	private MyCollectionAdapter mAdapter;
	
	private HDUser user;

	/**
	 * Incremented only by page-1 loads. Each request captures the value when it is issued, and its
	 * onSuccess ignores the reply if the value has changed since. Appends leave it unchanged, so
	 * they stay valid for the list they extend.
	 */
	private int mLoadGeneration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollections);
		setCustomTitleText(R.string.my_collection);
		
		// Each loader dereferences user.getId(). If the extra is missing, getParcelableExtra
		// returns null and the first load throws a NullPointerException.
		user = getIntent().getParcelableExtra("user");
		
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new MyCollectionAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setOnLastItemVisibleListener(this);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh always reloads page 1 of whichever tab is currently checked.
				int checkedId = mRadioGroup.getCheckedRadioButtonId();
				switch (checkedId) {
					case R.id.profile_tab1:
						getWannaGoodsList(FIRST_PAGE);
						break;
					case R.id.profile_tab2:
						getLikeTenantList(FIRST_PAGE);
						break;
					case R.id.profile_tab3:
						getLikeArticleList(FIRST_PAGE);
						break;
				}
			}
		});

		// The labels read zero until some first-page response supplies an HDUserCounter.
		tab1.setText("专享 0");
		tab2.setText("好店 0");
		tab3.setText("文章 0");

		// Checked before the listener is attached, so the first load is started below instead
		mRadioGroup.check(R.id.profile_tab1);
		mRadioGroup.setOnCheckedChangeListener(this);

		// After a 100 ms delay, shows the refresh spinner and requests page 1 of the first tab
		// through the handler inherited from TBaseActivity.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.setRefreshing(true);
				getWannaGoodsList(FIRST_PAGE);
			}
		}, 100);
	}
	
	@Override
    public void onLastItemVisible() {
    	int checkedId = mRadioGroup.getCheckedRadioButtonId();
		// The adapter decides both whether more pages exist and which page comes next. A value
		// above FIRST_PAGE makes the loader append without clearing or bumping the generation.
		if (mAdapter.hasMore()) {
			switch (checkedId) {
				case R.id.profile_tab1:
					getWannaGoodsList(mAdapter.nextPage());
					break;
				case R.id.profile_tab2:
					getLikeTenantList(mAdapter.nextPage());
					break;
				case R.id.profile_tab3:
					getLikeArticleList(mAdapter.nextPage());
					break;
			}
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching tabs restarts the new tab at page 1. That clears the adapter and bumps the
		// generation, so pending success replies for the old tab are discarded.
		switch (checkedId) {
			case R.id.profile_tab1:
				getWannaGoodsList(FIRST_PAGE);
    			break;
			case R.id.profile_tab2:
				getLikeTenantList(FIRST_PAGE);
    			break;
			case R.id.profile_tab3:
				getLikeArticleList(FIRST_PAGE);
    			break;
		}
	}
	
	private void getWannaGoodsList(final int page) {
		// The list is emptied before the request is sent, so it stays blank until the first page
		// arrives or an error is shown.
		if(page == FIRST_PAGE){
			mAdapter.clearData();
			mLoadGeneration++;
		}
		// This is the generation this request belongs to, compared again when its reply comes
		// back.
		final int generation = mLoadGeneration;
		Type classType = new TypeToken<HDData<HDLikeGoodsPage>>() {}.getType();
		String url = UrlManager.getILikeGoodsListUrl(page, user.getId());
		new SimpleRequest<HDData<HDLikeGoodsPage>>(classType, Request.Method.GET, url) {

			@Override
			public void onSuccess(HDData<HDLikeGoodsPage> resp) {
				// Example: tab 1 is loading at generation 3, then the user picks tab 2, which
				// makes it 4. Tab 1's late reply sees 3 != 4 and returns without touching the
				// adapter.
				if (generation != mLoadGeneration) {
					return;
				}
				if (page == FIRST_PAGE) {
					mAdapter.setSuccess();
					mAdapter.resetLikeGoods(resp.getData());
					// Counts are refreshed only from first-page replies. Appended pages leave the
					// tab labels unchanged.
					updateNumbers(resp.getData().getCount());
				} else {
					mAdapter.appendLikeGoods(resp.getData());
				}
			}

			@Override
			public void onResponse(HDData<HDLikeGoodsPage> response) {
				super.onResponse(response);
				// Runs for every reply of this request, stale or not, and stops both the pull
				// spinner and the last-item loading state.
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}

			@Override
			public void onException(VolleyError error) {
				super.onException(error);
				// An error state replaces the list only for a current first-page load. A failed
				// append keeps the rows already shown.
				if (page == FIRST_PAGE && generation == mLoadGeneration) {
					mAdapter.setInternetError();
				}
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}
		};

	}

	/**
	 * Same flow as getWannaGoodsList, for tenant pages. Here the counter comes from getCounter
	 * rather than getCount.
	 */
	private void getLikeTenantList(final int page) {
		if(page == FIRST_PAGE){
			mAdapter.clearData();
			mLoadGeneration++;
		}
		final int generation = mLoadGeneration;
		Type classType = new TypeToken<HDData<HDLikeTenantPage>>() {}.getType();
		String url = UrlManager.getLikeTenantListUrl(page, user.getId());
		new SimpleRequest<HDData<HDLikeTenantPage>>(classType, Request.Method.GET, url) {

			@Override
			public void onSuccess(HDData<HDLikeTenantPage> resp) {
				if (generation != mLoadGeneration) {
					return;
				}
				if (page == FIRST_PAGE) {
					mAdapter.setSuccess();
					mAdapter.resetLikeTenant(resp.getData());
					updateNumbers(resp.getData().getCounter());
				} else {
					mAdapter.appendLikeTenant(resp.getData());
				}
			}

			@Override
			public void onResponse(HDData<HDLikeTenantPage> response) {
				super.onResponse(response);
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}

			@Override
			public void onException(VolleyError error) {
				super.onException(error);
				if (page == FIRST_PAGE && generation == mLoadGeneration) {
					mAdapter.setInternetError();
				}
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}
		};
	}
	
	/**
	 * Same flow as getWannaGoodsList, for article pages, using getCount for the tab totals.
	 */
	private void getLikeArticleList(final int page) {
		if(page == FIRST_PAGE){
			mAdapter.clearData();
			mLoadGeneration++;
		}
		final int generation = mLoadGeneration;
		Type classType = new TypeToken<HDData<HDUserArticlePage>>() {}.getType();
		String url = UrlManager.getILikeArticleListUrl(page, user.getId());
		new SimpleRequest<HDData<HDUserArticlePage>>(classType, Request.Method.GET, url) {

			@Override
			public void onSuccess(HDData<HDUserArticlePage> resp) {
				if (generation != mLoadGeneration) {
					return;
				}
				if (page == FIRST_PAGE) {
					mAdapter.setSuccess();
					mAdapter.resetLikeArticle(resp.getData());
					updateNumbers(resp.getData().getCount());
				} else {
					mAdapter.appendLikeArticle(resp.getData());
				}
			}

			@Override
			public void onResponse(HDData<HDUserArticlePage> response) {
				super.onResponse(response);
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}

			@Override
			public void onException(VolleyError error) {
				super.onException(error);
				if (page == FIRST_PAGE && generation == mLoadGeneration) {
					mAdapter.setInternetError();
				}
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}
		};
	}

	/**
	 * Each label is a fixed prefix followed by the count. A null counter leaves all three labels
	 * as they were, initially zero from onCreate.
	 */
	private void updateNumbers(HDUserCounter counter) {
		if (counter != null) {
			tab1.setText("专享 " + counter.getLikeGoodsCount());
			tab2.setText("好店 " + counter.getLikeTenantCount());
			tab3.setText("文章 " + counter.getLikeArticleCount());
		}
	}
}
