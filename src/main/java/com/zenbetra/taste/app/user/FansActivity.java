/*
 * Shows a paged list of one user's followers, with list loading and refresh driven by
 * TBaseListActivity. The user id and name arrive as intent extras; getData fetches a page by GET
 * for that id, and for the first page either resets the adapter or shows an empty or network-error
 * state, while later pages are appended. FansAdapter keeps all loaded users in one HDFansListPage
 * whose page and total come from the latest response and drive hasMore and nextPage. Tapping a row
 * opens that user's profile.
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
import com.zenbetra.taste.components.rpc.http.model.HDFansListPage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class FansActivity extends TBaseListActivity {
    private FansAdapter mAdapter;

    private String userID;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so userID is already set if the base class's
        // setup calls getUrl or getData.
        userID = getIntent().getStringExtra("userID");
        userName = getIntent().getStringExtra("userName");

        super.onCreate(savedInstanceState);

        String title;
        // The title depends on whether the list belongs to the signed-in user, compared with
        // TextUtils.equals, which also counts two nulls as equal.
        if (TextUtils.equals(TApplication.getuId(), userID)) {
            title = "我的粉丝";
        } else {
            title = "TA的粉丝";
        }
        setCommonTopBar(title);
    }

    @Override
    public TRecyclerAdapter mAdapter() {
        // Created lazily and cached, so the base class and getData's callbacks use one adapter.
        if (mAdapter == null) {
            mAdapter = new FansAdapter();
        }
        return mAdapter;
    }

    @Override
    public String getUrl(int page) {
        return UrlManager.getFansListUrl(page, userID);
    }

    @Override
    public void getData(final int page) {
        Type type = new TypeToken<HDData<HDFansListPage>>() {
        }.getType();
        String url = UrlManager.getFansListUrl(page, userID);
        new SimpleRequest<HDData<HDFansListPage>>(type, Request.Method.GET, url) {

            @Override
            public void onSuccess(HDData<HDFansListPage> resp) {
                // On the first page a null payload, null list or empty list all count as empty and
                // show the no-result view, worded by the same own-or-other test as the title;
                // otherwise reset replaces anything loaded before.
                if (page == FIRST_PAGE) {
                    boolean isEmpty = resp.getData() == null || resp.getData().getList() == null
                            || resp.getData().getList().isEmpty();
                    if (!isEmpty) {
                        mAdapter.setSuccess();
                        mAdapter.reset(resp.getData());
                    } else {
                        if (TextUtils.equals(TApplication.getuId(), userID)) {
                            mAdapter.setAdapterNoResult(R.drawable.fans_icon_list_empty, "还没有人关注你");
                        } else {
                            mAdapter.setAdapterNoResult(R.drawable.fans_icon_list_empty, "还没有人关注TA");
                        }
                    }
                } else {
                    // append reads the page directly, so a later page without data is skipped.
                    if (resp.getData() != null) {
                        mAdapter.append(resp.getData());
                    }
                }
            }

            @Override
            public void onResponse(HDData<HDFansListPage> response) {
                // Runs after the superclass handling for every response, empty or not, clearing
                // the pull-to-refresh state and the last-item refresh flag.
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                // Only a first-page failure switches the list to the error view; a failed later
                // page keeps the rows already loaded, and both indicators are cleared either way.
                if (page == FIRST_PAGE)
                    mAdapter.setInternetError();

                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }

    private class FansAdapter extends TRecyclerAdapter<HDFansListPage> {

        /**
         * Holds every loaded page in one list; the field is never reassigned, and reset and append
         * only change its contents.
         */
        private HDFansListPage fansListPage = HDFansListPage.empty();

        @Override
        public void reset(HDFansListPage page) {
            // Clearing first keeps a reloaded first page from duplicating rows.
            fansListPage.getList().clear();
            append(page);
        }

        @Override
        public void append(HDFansListPage page) {
            // Page number and total are overwritten by each appended page, e.g. after page 2 of 5
            // arrives, hasMore and nextPage work from page 2 while the list holds rows from pages
            // 1 and 2.
            fansListPage.setPage(page.getPage());
            fansListPage.setPageTotal(page.getPageTotal());
            appendAll(fansListPage.getList(), page.getList());
            notifyDataSetChanged();
        }

        @Override
        public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
            View view = FansActivity.this.getLayoutInflater().inflate(R.layout.list_item_fans, parent, false);
            return new FansHolder(view);
        }

        @Override
        public void onBindTViewHolder(TViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getTItemCount() {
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
                // Reads straight from the accumulated list by adapter position; for a null entry
                // the head and name views are not touched.
                user = fansListPage.getList().get(position);
                if (user != null) {
                    String url = user.getHeadImgURL();
                    ViewDisplayUtils.displayHeadImage(TApplication.getPictureService(), url, head);
                    name.setText(user.getNickName());
                }
                setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                TActivityNavigation.startUserProfileActivity(FansActivity.this, user, 0);
            }
        }
    }
}
