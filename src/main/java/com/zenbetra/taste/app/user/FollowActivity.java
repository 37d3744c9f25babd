/*
 * Shows a paged list of the users that one user follows, with the user taken from the "userID"
 * intent extra. The base list activity asks getData for a page, and getData sends a GET request to
 * the address built by getUrl. Its callbacks fill the adapter on the first page, show an empty or
 * error state, or append later pages. The private adapter keeps one growing page object whose page
 * counters answer hasMore and nextPage. Every response or error turns off both refresh indicators,
 * and tapping a row opens that user's profile.
 */
package com.zenbetra.taste.app.user;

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
import com.zenbetra.taste.components.rpc.http.model.HDFollowUserPage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class FollowActivity extends TBaseListActivity {
    private String userID;
    private String userName;
    private FollowAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so userID is already set if the base class
        // asks for data during its own onCreate.
        userID = getIntent().getStringExtra("userID");
        userName = getIntent().getStringExtra("userName");
        super.onCreate(savedInstanceState);
        String title = null;
        // TextUtils.equals accepts nulls, so a missing extra is compared without throwing; the
        // same owner check picks the empty-list text in getData.
        if (TextUtils.equals(TApplication.getuId(), userID)) {
            title = "我的关注";
        }else{
            title = "TA的关注";
        }
        setCustomTitleText(title);
    }

    @Override
    public TRecyclerAdapter mAdapter() {
        // Created lazily so that the base class and the request callbacks all work on this single
        // adapter instance.
        if(mAdapter == null){
            mAdapter = new FollowAdapter();
        }
        return mAdapter;
    }

    @Override
    public String getUrl(int page) {
        return UrlManager.getFollowedListUrl(page, userID);
    }

    @Override
    public void getData(final int page) {
        Type type = new TypeToken<HDData<HDFollowUserPage>>() {
        }.getType();

        final String url = getUrl(page);
        // The anonymous subclass captures page and url, so each callback knows whether it is
        // handling the first page or a load-more request.
        new SimpleRequest<HDData<HDFollowUserPage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDFollowUserPage> resp) {
                if (page == FIRST_PAGE) {
                    // resultFlag is true when there is nothing to show: the data is null, its list
                    // is null, or its list is empty.
                    boolean resultFlag = resp.getData() == null || resp.getData().getList() == null || resp.getData().getList().isEmpty();
                    if (!resultFlag) {
                        mAdapter().setSuccess();
                        // A non-empty first page replaces everything the adapter held, such as
                        // after a pull-to-refresh.
                        mAdapter().reset(resp.getData());
                    } else {
                        if (TextUtils.equals(TApplication.getuId(), userID)) {
                            mAdapter().setAdapterNoResult(R.drawable.fans_icon_list_empty, "还没有关注别人");
                        } else {
                            mAdapter().setAdapterNoResult(R.drawable.fans_icon_list_empty, "TA还没有关注别人");
                        }
                    }
                } else if (resp.getData() != null) {
                    mAdapter().append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDFollowUserPage> response) {
                super.onResponse(response);
                // Both indicators are cleared after the super call on every response, whichever
                // page was requested.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                if (page == FIRST_PAGE) {
                    // Only a failed first page switches to the error state, so a failed load-more
                    // keeps the rows already shown.
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }

    private class FollowAdapter extends TRecyclerAdapter<HDFollowUserPage> {
        /**
         * Starts empty and is changed in place and never replaced, so the list that getTItemCount
         * and bindData read stays the same object.
         */
        private HDFollowUserPage followListPage = HDFollowUserPage.empty();

        @Override
        public void reset(HDFollowUserPage page) {
            // reset clears the rows and then reuses append, so the page counters come from the new
            // page.
            followListPage.getList().clear();
            append(page);
        }

        @Override
        public void append(HDFollowUserPage page) {
            // The latest response's page and total are what hasMore and nextPage read to decide on
            // further loading.
            followListPage.setPage(page.getPage());
            followListPage.setPageTotal(page.getPageTotal());
            appendAll(followListPage.getList(), page.getList());
            notifyDataSetChanged();
        }

        @Override
        public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.list_item_fans, parent, false);
            return new FansHolder(view);
        }

        @Override
        public void onBindTViewHolder(TViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getTItemCount() {
            return followListPage.getList().size();
        }

        @Override
        public boolean hasMore() {
            return followListPage.hasMore();
        }

        @Override
        public int nextPage() {
            return followListPage.nextPage();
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
                // The bound user is kept in a field so onClick opens the user for this row's
                // current position, even after the holder is recycled.
                user = followListPage.getList().get(position);
                if (user != null) {
                    final String url = user.getHeadImgURL();
                    ViewDisplayUtils.displayHeadImage(TApplication.getPictureService(), url, head);
                    name.setText(user.getNickName());
                }
                // The click listener is set even for a null entry.
                setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                TActivityNavigation.startUserProfileActivity(FollowActivity.this, user, 0);
            }
        }
    }
}
