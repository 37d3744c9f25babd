/*
 * Shows a user's profile: a zooming header with avatar, nickname and tags, above tabbed lists of
 * liked goods, tenants and articles that are loaded page by page over HTTP. onActivityCreated sets
 * up the adapter and header and then requests the user's articles. That response refreshes the
 * header and uses the "pageIndex" argument to pick the starting tab, which loads page one of that
 * tab's list. Later tab switches arrive as ProfileTabChange events on the event bus, which the
 * fragment is registered with from onAttach to onDetach. mLoadGeneration is shared by the three
 * list loaders so that late responses for a replaced tab are dropped.
 */
package com.zenbetra.taste.app.user.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.components.event.ProfileTabChange;
import com.zenbetra.taste.components.event.UserInfoChanged;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDLikeGoodsPage;
import com.zenbetra.taste.components.rpc.http.model.HDLikeTenantPage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserArticlePage;
import com.zenbetra.taste.components.rpc.http.model.HDUserCounter;
import com.zenbetra.taste.ui.recyclerview.zoom.PullToZoomRecyclerViewEx;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends TBaseFragment implements PullToZoomRecyclerViewEx.HeaderOffsetListener {
    private static final int FIRST_PAGE = 1;

    /**
     * Raised by every first-page load; each request copies the value when sent and ignores its
     * response if a newer first-page load began since. Example: tab1 loads with generation 3, the
     * user switches to tab2 (generation 4), and tab1's late response sees 3 != 4 and returns.
     */
    private int mLoadGeneration;

    private UserProfileAdapter mAdapter;
    @AutoInjector.ViewInject(R.id.recycler_view)
    private PullToZoomRecyclerViewEx listView;

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Header height in pixels, also used as the zoom reference in onOffsetChange.
     */
    private int headerHeight;

    private HDUser user;
    private PictureService mPictureService;
    private boolean followed = false;

    @Override
    protected int contentViewId() {
        return R.layout.fragment_user_center;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The profile user must be read before the first request, whose URL is built from
        // user.getId().
        user = getArguments().getParcelable("user");
        mPictureService = TApplication.getPictureService();
        mAdapter = new UserProfileAdapter(this);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        listView.setAdapterAndLayoutManager(mAdapter, mLinearLayoutManager);
        listView.setHeaderOffsetListener(this);

        //Get screen width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int mScreenWidth = displayMetrics.widthPixels;

        // Converts 240 dp to pixels; at density 3.0 this gives 720 px.
        headerHeight = (int) (240 * getActivity().getResources().getDisplayMetrics().density);
        // The header spans the full screen width at the fixed height.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mScreenWidth, headerHeight);
        listView.setHeaderLayoutParams(layoutParams);
        // The header is drawn first from the argument user and redrawn when the article response
        // brings a user.
        initProfileHeader();
        // This single request drives the first tab load from its response.
        getMyArticleList();
    }

    /**
     * Fills the header's avatar, nickname and tag views from the current user and does nothing
     * while user is null. It runs again each time user is replaced, and each run re-binds the
     * avatar click with the latest image URL.
     */
    private void initProfileHeader() {
        View view = listView.getHeaderView();
        THeadImageView userAvatar = (THeadImageView) view.findViewById(R.id.user_avatar);
        TextView nickName = (TextView) view.findViewById(R.id.nick_name);
        TextView userTag = (TextView) view.findViewById(R.id.user_tag);
        if (user != null) {
            // Kept final so the click opens the URL that was current when the listener was bound.
            final String headUri = user.getHeadImgURL();
            ViewDisplayUtils.displayHeadImage(mPictureService, headUri, userAvatar);
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image browser takes a list, so the single avatar URL is wrapped in one.
                    List<String> listData = new ArrayList<>();
                    listData.add(headUri);
                    TActivityNavigation.startImageBrowser(getActivity(), 0,
                            listData, 0, false, true);
                }
            });
            nickName.setText(user.getNickName());
            // An empty or null tag string hides the tag view entirely so it takes no space.
            if (TextUtils.isEmpty(user.getTags())) {
                userTag.setVisibility(View.GONE);
            } else {
                userTag.setVisibility(View.VISIBLE);
                userTag.setText(user.getTags());
            }
        }
    }

    /**
     * Turns the header scroll offset into a fraction of the zoom height for the activity's top-bar
     * styling, then decides whether the activity's pinned tab bar is shown. Example: with
     * zoomHeight 720, offset 540 gives 0.75, which is not above 0.75, so the background is
     * unchanged; offset 600 gives about 0.83, and the title turns white.
     */
    @Override
    public void onOffsetChange(int zoomHeight, int offset) {
        // Negative offsets are clamped to 0, so the fraction never drops below 0.
        if (offset < 0)
            offset = 0;
        float stepPercent = (float) offset / zoomHeight;
        ((UserProfileActivity) getActivity()).setTopBarStyleStep(stepPercent, UserProfileActivity.class.getSimpleName());
        if (stepPercent > 0.75) {
            ((UserProfileActivity) getActivity()).setCustomTitleBackgroundColor(Color.WHITE);
        }
        //标题栏固定
        int firstCompletelyVisible = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        // The tab row's adapter position is the adapter's top offset plus one for the header item.
        int titleInView; //需要固定的title 在adapter里面的position
        // Pinning is only evaluated when the host is a UserProfileActivity.
        if (getActivity() instanceof UserProfileActivity) {
            int customTitleH = ((UserProfileActivity) getActivity()).getCustomTitleView().getHeight();
            titleInView = mAdapter.getTopOffset() + 1; //header占一个
            // Pixel distance from the list top down to the in-list tab row.
            int headH = zoomHeight + mAdapter.getTopOffsetPixel(); // title离顶部的距离
            // The activity's radio group acts as a pinned copy of the tab row. It shows once the
            // row has scrolled past, either because a later item is the first fully visible one or
            // because the offset exceeds the row's distance from the top. At offset 0 it is always
            // hidden.
            if (offset > 0 && (firstCompletelyVisible > titleInView || headH - offset < 0)) {
                ((UserProfileActivity) (getActivity())).getRadioGroup().setVisibility(View.VISIBLE);
            } else {
                ((UserProfileActivity) (getActivity())).getRadioGroup().setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here pairs with registering in onAttach, so the onEventMainThread handlers
        // only fire while the fragment is attached.
        TApplication.getEventBus().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TApplication.getEventBus().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts on the request code alone, whatever the resultCode is. It reloads the user from the
        // signed-in user's cached info and redraws the header. The broadcast then also reaches
        // this fragment, which redraws the header once more.
        if (requestCode == UserProfileActivity.REQUEST_CODE_UPDATE_USER_INFO) {
            user = TApplication.getMyInfo().getUser(); // 更新了个人信息
            initProfileHeader();
            // 广播个人信息已经更新
            TApplication.getEventBus().post(new UserInfoChanged());
        }
    }

    //刷新Tab顺便拉取数据
    public void onEventMainThread(ProfileTabChange tabChange) {
        // The checked tab is stored and the list redrawn before the load, and that load then
        // clears the adapter for page one.
        mAdapter.setCheckTabId(tabChange.getCheckTabId());
        mAdapter.notifyDataSetChanged();
        onTabIdChanged(tabChange.getCheckTabId());
    }

    public void onEventMainThread(UserInfoChanged userInfoChanged) {
        initProfileHeader();
    }

    /**
     * Maps a tab id to its loader at page one; ids other than the three tabs do nothing.
     */
    private void onTabIdChanged(int checkedId) {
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

    /**
     * Runs once from onActivityCreated. The response replaces user only when it carries one,
     * stores the article page in the adapter, and then chooses the starting tab. Bundle.getInt
     * returns 0 when "pageIndex" is absent, so tab1 is the default; values outside 0 to 2 select
     * no tab and load nothing.
     */
    private void getMyArticleList() {
        Type type = new TypeToken<HDData<HDUserArticlePage>>() { }.getType();
        String url = UrlManager.getProfileArticleListUrl(user.getId());
        new SimpleRequest<HDData<HDUserArticlePage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDUserArticlePage> resp) {
                if (resp != null && resp.getData() != null && resp.getData().getUser() != null) {
                    // 防止抛空指针的异常
                    user = resp.getData().getUser();
                    initProfileHeader();
                }
                mAdapter.setMyArticle(resp.getData());
                int indexPos = getArguments().getInt("pageIndex");
                switch (indexPos) {
                    case 0:
                        mAdapter.setCheckTabId(R.id.profile_tab1);
                        getWannaGoodsList(FIRST_PAGE);
                        break;
                    case 1:
                        mAdapter.setCheckTabId(R.id.profile_tab2);
                        getLikeTenantList(FIRST_PAGE);
                        break;
                    case 2:
                        mAdapter.setCheckTabId(R.id.profile_tab3);
                        getLikeArticleList(FIRST_PAGE);
                        break;
                }
            }
        };
    }

    /**
     * Page one clears the adapter and starts a new generation, while later pages append. Only page
     * one reports counters through updateNumbers.
     */
    private void getWannaGoodsList(final int page) {
        if (page == FIRST_PAGE) {
            mAdapter.clearData();
            mLoadGeneration++;
        }
        // Captured now so the callback can detect whether a newer first-page load has replaced
        // this one.
        final int generation = mLoadGeneration;
        Type type = new TypeToken<HDData<HDLikeGoodsPage>>() { }.getType();
        String url = UrlManager.getILikeGoodsListUrl(page, user.getId());
        new SimpleRequest<HDData<HDLikeGoodsPage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDLikeGoodsPage> resp) {
                if (generation != mLoadGeneration) {
                    return;
                }
                // Only the first page replaces the list and updates the counters.
                if (page == FIRST_PAGE) {
                    mAdapter.resetLikeGoods(resp.getData());
                    updateNumbers(resp.getData().getCount());
                }else {
                    mAdapter.appendLikeGoods(resp.getData());
                }
            }
        };
    }

    /**
     * Follows the same pattern as getWannaGoodsList, but takes its counters from getCounter.
     */
    private void getLikeTenantList(final int page) {
        if (page == FIRST_PAGE) {
            mAdapter.clearData();
            mLoadGeneration++;
        }
        final int generation = mLoadGeneration;
        Type type = new TypeToken<HDData<HDLikeTenantPage>>() { }.getType();
        String url = UrlManager.getLikeTenantListUrl(page, user.getId());
        new SimpleRequest<HDData<HDLikeTenantPage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDLikeTenantPage> resp) {
                if (generation != mLoadGeneration) {
                    return;
                }
                if (page == FIRST_PAGE) {
                    mAdapter.resetLikeTenant(resp.getData());
                    updateNumbers(resp.getData().getCounter());
                }else {
                    mAdapter.appendLikeTenant(resp.getData());
                }
            }
        };
    }

    /**
     * Follows the same pattern as getWannaGoodsList for liked articles.
     */
    private void getLikeArticleList(final int page) {
        if (page == FIRST_PAGE) {
            mAdapter.clearData();
            mLoadGeneration++;
        }
        final int generation = mLoadGeneration;
        Type type = new TypeToken<HDData<HDUserArticlePage>>() { }.getType();
        String url = UrlManager.getILikeArticleListUrl(page, user.getId());
        new SimpleRequest<HDData<HDUserArticlePage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDUserArticlePage> resp) {
                if (generation != mLoadGeneration) {
                    return;
                }
                if (page == FIRST_PAGE) {
                    mAdapter.resetLikeArticle(resp.getData());
                    updateNumbers(resp.getData().getCount());
                }else {
                    mAdapter.appendLikeArticle(resp.getData());
                }
            }
        };
    }

    /**
     * A null counter is not posted; a non-null one goes out as its own event type for other
     * subscribers.
     */
    private void updateNumbers(HDUserCounter userCounter) {
        if (userCounter != null) {
            TApplication.getEventBus().post(userCounter);
        }
    }

    /**
     * True only when the signed-in id is non-empty and equal to the profile user's id; an empty or
     * null signed-in id gives false.
     */
    public boolean myProfile() {
        String id = TApplication.getuId();
        return !TextUtils.isEmpty(id) ? TextUtils.equals(user.getId(), id) : false;
    }

}
