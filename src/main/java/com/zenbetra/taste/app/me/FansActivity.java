/*
 * Lists the followers of the user whose ID arrives in the intent, one page at a time, on top of
 * TBaseListActivity. onCreate reads the extras, then titles the screen "mine" or "theirs" by
 * comparing that ID with the signed-in user's ID. getData requests a page. Page one sets the empty
 * or success state and resets the adapter, and later pages are appended. The nested adapter
 * gathers pages into one HDFansListPage, and each row opens the tapped user's profile.
 */
package com.zenbetra.taste.app.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseListActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDFansListPage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class FansActivity extends TBaseListActivity{

    private FansAdapter mAdapter;
    private String userID;
    private String userName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so userID is already set for anything the
        // base onCreate triggers.
        userID = getIntent().getStringExtra("userID");
        userName =getIntent().getStringExtra("userName");
        super.onCreate(savedInstanceState);
        String title;
        // TextUtils.equals accepts nulls, so a missing userID equals a null signed-in ID and gives
        // the "mine" title.
        if (TextUtils.equals(TApplication.getuId(), userID)) {
            title = "我的粉丝";
        }else {
            title = "TA的粉丝";
        }
        setCommonTopBar(title);
    }

    @Override
    public String getUrl(int page){
        String url = UrlManager.getFansListUrl(page,userID);
        return url;
    }
    
    /**
     * The adapter is created lazily and the same instance is returned afterwards. The request
     * callbacks use the mAdapter field directly, so they rely on this having run before a response
     * arrives.
     */
    @Override
    public TRecyclerAdapter mAdapter() {
        if (mAdapter == null) {
            mAdapter = new FansAdapter();
        }
        return mAdapter;
    }
    
    @Override
    public void getData(final int page) {
        final Type type = new TypeToken<HDData<HDFansListPage>>() {
        }.getType();
        // The URL is built here directly rather than through getUrl, though both produce the same
        // URL for a page.
        String url = UrlManager.getFansListUrl(page,userID);
        new SimpleRequest<HDData<HDFansListPage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDFansListPage> resp) {
                // Only page one chooses the list state. The empty message depends on whether these
                // are the signed-in user's followers.
                if (page == FIRST_PAGE) {
                    boolean isEmpty = resp.getData() == null || resp.getData().getList() == null || resp.getData().getList().isEmpty();
                    if (!isEmpty){
                        mAdapter.setSuccess();
                    }else if (TextUtils.equals(TApplication.getuId(), userID)) {
                        mAdapter.setAdapterNoResult(R.drawable.fans_icon_list_empty,"还没有人关注你");
                    }else {
                        mAdapter.setAdapterNoResult(R.drawable.fans_icon_list_empty,"还没有人关注TA");
                    }
                    // An empty page replaces null data because FansAdapter.append reads page
                    // fields with no null check.
                    mAdapter.reset(resp.getData() != null ? resp.getData() : HDFansListPage.empty());
                } else if (resp.getData() != null) {
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDFansListPage> response) {
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
                // Errors on later pages keep the rows already shown. Page one switches to the
                // network-error state.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
            }
        };
    }

    private class FansAdapter extends TRecyclerAdapter<HDFansListPage> {
        
        /**
         * Every received page is merged into this one object, whose list backs the rows.
         */
        private HDFansListPage fansListPage = HDFansListPage.empty();
        
        @Override
        public void reset(HDFansListPage page) {
            fansListPage.getList().clear();
            append(page);
        }

        @Override
        public void append(HDFansListPage page) {
            // The paging fields come from the latest page, so hasMore and nextPage follow the last
            // response.
            fansListPage.setPage(page.getPage());
            fansListPage.setPageTotal(page.getPageTotal());
            appendAll(fansListPage.getList(), page.getList());
            notifyDataSetChanged();
        }

        @Override
        public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the activity's inflater, since this adapter has no context of
            // its own.
            View view = getLayoutInflater().inflate(R.layout.list_item_fans, parent, false);
            return new FansHolder(view);
        }

        @Override
        public void onBindTViewHolder(TViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getTItemCount() {
            // The row count is the number of users gathered so far across all loaded pages.
            return fansListPage.getList().size();
        }

        @Override
        public boolean hasMore() {
            return fansListPage.hasMore();
        }

        @Override
        public int nextPage() {
            return fansListPage.nextPage();
        }

        private class FansHolder extends TViewHolder implements View.OnClickListener {

            @AutoInjector.ViewInject(R.id.head)
            private THeadImageView head;
            @AutoInjector.ViewInject(R.id.name)
            private TextView name;

            private HDUser user;

            public FansHolder(View itemView) {
                super(itemView);
            }
            
            @Override
            public void bindData(int position) {
                // A null entry skips the image and name but still gets a click listener.
                user = fansListPage.getList().get(position);
                if (user != null) {
                    String url = user.getHeadImgURL();
                    ViewDisplayUtils.displayImage(TApplication.getPictureService(), url, head);
                    name.setText(user.getNickName());
                }
                setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The user from the latest bind is passed as is, even when that entry was null.
                TActivityNavigation.startUserProfileActivity(FansActivity.this, user, 0);
            }
        }
    }

}
