/*
 * Shows the user's orders as a paged list. The base list activity asks getData for a page, and
 * each GET response fills MyOrdersAdapter. Only the first page's result sets the adapter's empty,
 * success or network-error state; later pages are appended. A launched screen that returns
 * RESULT_OK triggers a reload from the first page.
 */
package com.zenbetra.taste.app.me.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDOrderPage;
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MyOrdersActivity extends TBaseListActivity {

	private MyOrdersAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleText(R.string.my_orders);
	}

	@Override
	public TRecyclerAdapter mAdapter() {
		if (null == mAdapter) {
			mAdapter = new MyOrdersAdapter(this);
		}
		return mAdapter;
	}

	@Override
	public String getUrl(int page) {
		String url = UrlManager.getOrderListUrl(page);
		return url;
	}

	/**
	 * 获取我的订单数据
	 */
	@Override
	public void getData(final int page) {
		String url = UrlManager.getOrderListUrl(page);
		Type type = new TypeToken<HDData<HDOrderPage>>() {
		}.getType();
		new SimpleRequest<HDData<HDOrderPage>>(type, Request.Method.GET, url) {
			@Override
			public void onSuccess(HDData<HDOrderPage> resp) {
				// Only the first page decides between the empty placeholder and the list. For
				// example, a first response with an empty list shows the no-result icon, and reset
				// then clears any rows left from an earlier load.
				if (page == FIRST_PAGE) {
					// 判断是否有数据
					boolean isEmpty = false;
					if (resp.getData() == null || resp.getData().getList() == null || resp.getData().getList().isEmpty()) {
						isEmpty = true;
					}
					if (!isEmpty) {
						mAdapter.setSuccess();
					} else {
						mAdapter.setAdapterNoResult(R.drawable.myorders_icon_list_empty, "还没有买过东西");
					}
					if (resp.getData() != null) {
						mAdapter.reset(resp.getData());
					}
				} else if (resp.getData() != null) {
					mAdapter.append(resp.getData());
				}
			}

			@Override
			public void onResponse(HDData<HDOrderPage> response) {
				super.onResponse(response);
				// The response and exception callbacks both clear the pull-to-refresh spinner and
				// the load-more flag, so the list can start another load however the request ends.
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}

			@Override
			public void onException(VolleyError error) {
				super.onException(error);
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
				// A failure on a later page keeps the rows already shown; only a failed first page
				// switches the adapter to its network-error view.
				if (page == FIRST_PAGE) {
					mAdapter.setInternetError();
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			mPullToRefreshView.setRefreshing(true);
			getData(FIRST_PAGE);
		}
	}

}
