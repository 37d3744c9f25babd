/*
 * Lists the users the current user has invited, page by page, on top of the shared list-activity
 * base. getData requests one page and routes the parsed result into the single InviteAdapter. Page
 * one either replaces the content or shows an empty or network-error state, while later pages are
 * appended. Both the response path and the error path stop the pull-to-refresh and load-more
 * indicators.
 */
package com.zenbetra.taste.app.user.invite;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDInviteUserPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class InviteListActivity extends TBaseListActivity {
    private InviteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleText(R.string.invite_detail);
    }

    @Override
    public TRecyclerAdapter mAdapter() {
        // Created once and then reused. The request callbacks below use the field directly, so it
        // must have been created through this method before a response arrives.
        if (mAdapter == null) {
            mAdapter = new InviteAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public String getUrl(int page) {
        return UrlManager.getMyInviteListUrl(page);
    }

    /**
     * page is final because the anonymous request subclass captures it to tell the first page from
     * later ones.
     */
    @Override
    public void getData(final int page) {
        Type type = new TypeToken<HDData<HDInviteUserPage>>() {
        }.getType();
        String url = getUrl(page);
        new SimpleRequest<HDData<HDInviteUserPage>>(type,
                Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDInviteUserPage> resp) {
                if (page == FIRST_PAGE) {
                    // A missing body, a null list or an empty list on page one all count as no
                    // invitees and show the empty image and message.
                    boolean isEmpty = (resp.getData() == null ||
                            resp.getData().getList() == null || resp.getData().getList().isEmpty());
                    if (!isEmpty) {
                        mAdapter.setSuccess();
                        mAdapter.reset(resp.getData());
                    } else {
                        mAdapter.setAdapterNoResult(R.drawable.fans_icon_list_empty, "还没有邀请好友");
                    }
                } else if (resp.getData() != null) {
                    // A later page without a body is ignored, leaving the loaded rows as they are.
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDInviteUserPage> response) {
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                if (page == FIRST_PAGE) {
                    // Only a failed first page switches the adapter to the error state; a failed
                    // later page keeps the rows already shown.
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }
}
