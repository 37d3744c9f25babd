/*
 * Shows the paged list of comment notifications. getData fetches one page with a GET request,
 * parses it into HDData<HDCommentNotifyPage> and feeds it to the lazily created CommentMsgAdapter:
 * the first page replaces the list or shows the empty state, later pages are appended, and every
 * response or error switches off both refresh indicators.
 */
package com.zenbetra.taste.app.message;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDCommentNotifyPage;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CommentMsgActivity extends TBaseListActivity {

	private CommentMsgAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleText(R.string.comment);
	}

	@Override
	public TRecyclerAdapter mAdapter() {
		if (null == mAdapter) {
			mAdapter = new CommentMsgAdapter(this);
		}
		return mAdapter;
	}

	@Override
	public String getUrl(int page) {
		return UrlManager.getNotifyCommentUrl(page);
	}

	@Override
	public void getData(final int page) {
		// The anonymous TypeToken subclass keeps the nested type arguments, which a class literal
		// would lose, so the JSON parses into HDData<HDCommentNotifyPage>.
		Type type = new TypeToken<HDData<HDCommentNotifyPage>>() {
		}.getType();

		final String url = getUrl(page);
		new SimpleRequest<HDData<HDCommentNotifyPage>>(type,
				Request.Method.GET, url) {
			@Override
			public void onSuccess(HDData<HDCommentNotifyPage> resp) {
				// Only the first page is checked for emptiness: null data, a null list and an
				// empty list all show the empty state instead of the list.
				if (page == FIRST_PAGE) {
					final boolean isEmpty = resp.getData() == null
							|| resp.getData().getList() == null
							|| resp.getData().getList().isEmpty();

					if (!isEmpty) {
						mAdapter.setSuccess();
						mAdapter.reset(resp.getData());
					} else {
						mAdapter.setAdapterNoResult(
								R.drawable.message_icon_list_empty, "暂无新消息");
					}
				} else {
					mAdapter.append(resp.getData());
				}
			}

			@Override
			public void onResponse(HDData<HDCommentNotifyPage> response) {
				super.onResponse(response);
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}

			@Override
			public void onException(VolleyError error) {
				super.onException(error);
				// A failed first page replaces the list with the network error state; a failed
				// later page leaves the loaded rows shown.
				if (page == FIRST_PAGE) {
					mAdapter.setInternetError();
				}
				mPullToRefreshView.setRefreshing(false);
				mRecyclerView.setLastItemVisibleRefresh(false);
			}
		};
	}

}
