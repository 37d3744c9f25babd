/*
 * Shows the paged list of system notices. Each page number becomes a notice URL, and that URL is
 * fetched as a GET request whose result goes to one lazily created SystemNoticeAdapter. The first
 * page replaces the adapter's contents or switches it to an empty or network-error state, while
 * later pages are appended. Every completed or failed request also stops the pull-to-refresh
 * spinner and clears the last-item refresh flag.
 */
package com.zenbetra.taste.app.message;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDSysNotifyPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * 系统官方通知列表
 */
public class SystemNoticeActivity extends TBaseListActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCustomTitleText(R.string.system_notice);
    }

    SystemNoticeAdapter mAdapter;

    @Override
    public TRecyclerAdapter mAdapter()
    {
        // Created once and reused, so reset, append and the state setters in getData all act on
        // the adapter this method returned.
        if (mAdapter == null)
        {
            mAdapter = new SystemNoticeAdapter(this);
        }
        return mAdapter;
    }

    @Override public String getUrl(int page)
    {
        return UrlManager.getNotifySysUrl(page);
    }

    @Override
    public void getData(final int page)
    {
        String url = UrlManager.getNotifySysUrl(page);
        // The anonymous SimpleRequest subclass carries this page's callbacks, and the final page
        // parameter lets them tell a first load from a later one.
        new SimpleRequest<HDData<HDSysNotifyPage>>(new TypeToken<HDData<HDSysNotifyPage>>(){}.getType(), Request.Method.GET, url)
        {
            @Override
            public void onSuccess(HDData<HDSysNotifyPage> resp)
            {
                // Only the first page decides between a filled list and the empty placeholder; a
                // later page is appended even if it carries no items.
                if (page == FIRST_PAGE)
                {
                    // Null data, a null list and an empty list all count as empty, and the empty
                    // case shows the icon and text placeholder.
                    boolean isEmpty = (resp.getData() == null || resp.getData().getList() == null || resp.getData().getList().isEmpty());
                    if (!isEmpty)
                    {
                        mAdapter.setSuccess();
                        mAdapter.reset(resp.getData());
                    } else
                    {
                        mAdapter.setAdapterNoResult(R.drawable.message_icon_list_empty, "暂无新消息");
                    }
                } else
                {
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDSysNotifyPage> response)
            {
                // After the superclass has handled the response, both loading indicators are
                // stopped, whether pull-down or scroll-to-end started this load.
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error)
            {
                super.onException(error);
                // A failed later page keeps the items already shown and only stops the indicators;
                // a failed first page replaces the list with the network-error state.
                if (page == FIRST_PAGE)
                {
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }

}
