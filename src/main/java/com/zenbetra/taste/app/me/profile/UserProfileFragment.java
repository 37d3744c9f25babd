/*
 * Shows one user's profile as a pull-to-zoom list: a header with avatar, nickname, tags, follow
 * and fan counts and a follow button, then one of three tabbed lists (the user's articles, liked
 * articles, wanted goods). onActivityCreated reads the user and starting tab from the arguments,
 * sizes the header, fills it and loads page one of the chosen tab. Tab switches arrive as
 * ProfileTabChange events and reload page one of the new tab. The followed flag is shared by the
 * header button, follow() and updateFollowStatus, and is filled from the first page of the article
 * list. As the list scrolls, header offsets drive the host activity's title bar transparency and
 * the visibility of its tab bar.
 */
package com.zenbetra.taste.app.me.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserArticlePage;
import com.zenbetra.taste.components.rpc.http.model.HDUserCounter;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives header offset callbacks from the list through the listener set in onActivityCreated.
 */
public class UserProfileFragment extends TBaseFragment implements PullToZoomRecyclerViewEx.HeaderOffsetListener{

    @AutoInjector.ViewInject(R.id.recycler_view)
    private PullToZoomRecyclerViewEx listView;
    private UserProfileAdapter mAdapter;

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Header height in pixels, 320dp scaled by screen density; onOffsetChange receives its own
     * headerHeight argument, which shadows this field.
     */
    private int headerHeight;

    private static final int FIRST_PAGE = 1;
    private PictureService mPictureService;

    private HDUser user;

    TextView followNumber;
    TextView fansNumber;
    /**
     * Whether the viewed user is followed by the current user; false until the first page of the
     * article list reports it, and flipped only after a follow or unfollow request succeeds.
     */
    private boolean followed = false;
    TextView follow;
    @Override
    protected int contentViewId() {
        return R.layout.fragment_user_center;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing pageIndex reads as 0 from the bundle, which opens the article tab.
        user = getArguments().getParcelable("user");
        int pageIndex = getArguments().getInt("pageIndex");
        mPictureService = TApplication.getPictureService();

        mAdapter = new UserProfileAdapter(this);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        listView.setAdapterAndLayoutManager(mAdapter, mLinearLayoutManager);
        listView.setHeaderOffsetListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        // 320dp in pixels: at density 3.0 this is 960 px, used with the full screen width as the
        // header's layout size.
        headerHeight = (int) (320 * getActivity().getResources().getDisplayMetrics().density);
        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(mScreenWidth, headerHeight);
        listView.setHeaderLayoutParams(layoutParams);

        initProfileHeader();

        // The tab is marked checked on the adapter before its first page is requested; any index
        // other than 0, 1 or 2 leaves no tab checked and loads nothing.
        switch (pageIndex) {
            case 0:
                mAdapter.setCheckTabId(R.id.profile_tab1);
                getMyArticleList(FIRST_PAGE);
                break;
            case 1:
                mAdapter.setCheckTabId(R.id.profile_tab2);
                getLikeArticleList(FIRST_PAGE);
                break;
            case 2:
                mAdapter.setCheckTabId(R.id.profile_tab3);
                getWannaGoodsList(FIRST_PAGE);
                break;

        }
    }

    /**
     * Binds the header views to the current user and is called again after the user info changes,
     * so it looks up views and sets listeners anew each time; the follow count, fans count and
     * follow views are kept in fields for later updates.
     */
    private void initProfileHeader() {

        final View view = listView.getHeaderView();
        THeadImageView userAvatar = (THeadImageView) view.findViewById(R.id.user_avatar);
        TextView nickName = (TextView) view.findViewById(R.id.nick_name);
        TextView userTag = (TextView) view.findViewById(R.id.user_tag);
        followNumber = (TextView) view.findViewById(R.id.follow_number);
        fansNumber = (TextView) view.findViewById(R.id.fans_number);
        follow = (TextView) view.findViewById(R.id.follow);

        followNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TActivityNavigation.startFollowListActivity(getActivity(),user.getId(),user.getNickName());
            }
        });
        fansNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TActivityNavigation.startFansActivity(getActivity(),user.getId(),user.getNickName());
            }
        });

        // Avatar, nickname and tags are filled only when a user is present; empty tags hide the
        // tag view.
        if(user!=null){
            final String headUri= user.getHeadImgURL();
            ViewDisplayUtils.displayImage(mPictureService,headUri, userAvatar);
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image browser is opened with a one-item list holding the avatar URL,
                    // starting at index 0.
                    List<String> listData = new ArrayList<>();
                    listData.add(headUri);
                    TActivityNavigation.startImageBrowser(getActivity(), 0,
                            listData, 0, false);
                }
            });
            nickName.setText(user.getNickName());
            if(TextUtils.isEmpty(user.getTags())){
                userTag.setVisibility(View.GONE);
            }else {
                userTag.setVisibility(View.VISIBLE);
                userTag.setText(user.getTags());
            }
        }


        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the user is logged in; unfollowing asks for confirmation
                // first, while following is sent at once.
                if (ViewDisplayUtils.isLogin(getActivity())) {
                    if (followed) {
                        TAlertDialog.Builder alertDialogBuilder = TDialogHelper.getAlertDialogBuilder(getContext());
                        alertDialogBuilder.setMessage(getString(R.string.are_you_sure_not_follow));
                        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        follow();
                                    }
                                }
                        );
                        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                        alertDialogBuilder.show();
                    } else {
                        follow();
                    }
                }
            }
        });
        // Draws the button from the current flag, which is false on the first pass until the
        // article list reports otherwise.
        updateFollowStatus();


        // The follow button is hidden on the signed-in user's own profile.
        if (myProfile()) {
            follow.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the follow or unfollow request chosen by the current flag, with the viewed user's id
     * as userID; the flag is flipped and the button redrawn only in onSuccess, so a failed request
     * leaves the state unchanged.
     */
    private void follow() {
        Type classType = new TypeToken<HDData<String>>() {
        }.getType();
        String url;
        if (followed) {
            url = UrlManager.getunFollowUserUrl();
        } else {
            url = UrlManager.getFollowUserUrl();
        }
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("userID", user.getId());


        new SimpleRequest<HDData<String>>(classType, Request.Method.POST, url, valueMap) {
            @Override
            public void onSuccess(HDData<String> resp) {
                followed = !followed;
                updateFollowStatus();
            }

        };

    }

    private void updateFollowStatus() {

        // Switches text, background and text color together so the followed and unfollowed looks
        // never mix.
        if (followed) {
            follow.setText("已关注");
            follow.setBackgroundResource(R.drawable.selector_secondary_inverse_rounded_rectangle);
            ColorStateList csl = follow.getResources().getColorStateList(R.color.color_selector_secondary_inverse);
            follow.setTextColor(csl);
        } else {
            follow.setText("关注");
            follow.setBackgroundResource(R.drawable.selector_secondary_rounded_rectangle);
            ColorStateList csl = follow.getResources().getColorStateList(R.color.color_selector_secondary);
            follow.setTextColor(csl);
        }

    }
    /**
     * Called as the header scrolls: first sets the title bar's alpha, then decides whether to show
     * the activity's tab bar.
     */
    @Override
    public void onOffsetChange(int headerHeight, int offset) {

        //界面滑动的过程中不断设置透明度，色值
        setCustomBarAlpha(headerHeight, offset);

        //判断是否显示其他的tab页
        int firstCompletelyVisibleItemPosition = mLinearLayoutManager
                .findFirstCompletelyVisibleItemPosition();


        if (getActivity() instanceof UserProfileActivity) {
            int titleHeight = ((UserProfileActivity) getActivity()).getCustomTitleView().getHeight();

            // The tab bar shows once the header is scrolled and either the first fully visible row
            // is past position 2 or less header than the title bar's height remains; e.g. header
            // 960, title 150, offset 820 leaves 140 < 150, so the bar shows and the solid primary
            // color replaces the alpha color set above.
            if (offset > 0
                    && (firstCompletelyVisibleItemPosition > 2 || (headerHeight - offset < titleHeight))) {
                ((UserProfileActivity) getActivity()).getRadioGroup().setVisibility(View.VISIBLE);
                setCustomBarColor(getColour(R.color.app_primary_color));
            } else {
                ((UserProfileActivity) getActivity()).getRadioGroup().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the offset to a black color whose alpha grows with scrolling; offsets outside
     * 0..headerHeight leave the bar as it was. With headerHeight 800 and offset 200, (600/800)*255
     * = 191.25 truncates to 191, A = 64, giving 0x40000000; offset 0 gives fully transparent,
     * offset 800 fully opaque.
     */
    private void setCustomBarAlpha(int headerHeight, int offset) {

        if (offset >= 0 && offset <= headerHeight) {
            int A = 255 - (int) (((float) (headerHeight - offset) / headerHeight) * 255);
            int color = A << 24 | 0 | 0 | 0;
            setCustomBarColor(color);
        }
    }

    /**
     * Has no effect when hosted by any activity other than UserProfileActivity.
     */
    private void setCustomBarColor(int color) {
        if (getActivity() instanceof UserProfileActivity) {
            ((UserProfileActivity) getActivity()).setCustomTitleBackgroundColor(color);
        }
    }

    /**
     * Paired with the registration in onAttach, so the onEventMainThread handlers only run while
     * the fragment is attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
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

        // After the edit screen returns, the user is reloaded from the app's own info, the header
        // redrawn and other subscribers told through UserInfoChanged; the result code is not
        // checked.
        if (requestCode == UserProfileActivity.REQUEST_CODE_UPDATE_USER_INFO) {
            user = TApplication.getMyInfo().getUser();
            initProfileHeader();
            TApplication.getEventBus().post(new UserInfoChanged());
        }
    }

    /**
     * The adapter's checked tab is updated and redrawn before the new tab's first page is
     * requested.
     */
    public void onEventMainThread(ProfileTabChange tabChange) {
        mAdapter.setCheckTabId(tabChange.getCheckTabId());
        mAdapter.notifyDataSetChanged();
        onTabIdChanged(tabChange.getCheckTabId());
    }

    public void onEventMainThread(UserInfoChanged userInfoChanged) {
        initProfileHeader();
    }

    private void onTabIdChanged(int checkTabId) {
        switch (checkTabId) {
            case R.id.profile_tab1:
                getMyArticleList(FIRST_PAGE);
                break;
            case R.id.profile_tab2:
                getLikeArticleList(FIRST_PAGE);
                break;
            case R.id.profile_tab3:
                getWannaGoodsList(FIRST_PAGE);
                break;
        }
    }

    /**
     * Page one clears the adapter before the request so the old tab's rows disappear while
     * loading, and its response replaces the data, updates the counts and sets the followed flag
     * from getFollow() == 1; later pages append.
     */
    private void getMyArticleList(final int page) {
        if (page == FIRST_PAGE) {
            mAdapter.clearData();
        }
        Type classType = new TypeToken<HDData<HDUserArticlePage>>() {}.getType();
        String url = UrlManager.getProfileArticleListUrl(page, user.getId());
        new SimpleRequest<HDData<HDUserArticlePage>>(classType, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDUserArticlePage> resp) {
                if (page == FIRST_PAGE) {
                    mAdapter.reset(resp.getData(), 4002);

                    updateNumbers(resp.getData().getCount());

                    followed= resp.getData().getFollow()==1?true:false;
                    updateFollowStatus();


                } else {
                    mAdapter.append(resp.getData(), 4002);
                }
            }
        };
    }

    /**
     * Same paging as getMyArticleList for liked articles, but it leaves the followed flag
     * untouched.
     */
    private void getLikeArticleList(final int page) {
        if (page == FIRST_PAGE) {
            mAdapter.clearData();
        }
        Type classType = new TypeToken<HDData<HDUserArticlePage>>() {
        }.getType();
        String url = UrlManager.getILikeArticleListUrl(page, user.getId());
        new SimpleRequest<HDData<HDUserArticlePage>>(classType, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDUserArticlePage> resp) {
                if (page == FIRST_PAGE) {
                    mAdapter.reset(resp.getData(), 4003);
                    updateNumbers(resp.getData().getCount());
                } else {
                    mAdapter.append(resp.getData(), 4003);
                }
            }
        };
    }

    /**
     * Wanted goods paging; reset and append take only the page here, without the extra argument
     * the article lists pass.
     */
    private void getWannaGoodsList(final int page) {
        if (page == FIRST_PAGE) {
            mAdapter.clearData();
        }
        Type classType = new TypeToken<HDData<HDLikeGoodsPage>>() {}.getType();
        String url = UrlManager.getILikeGoodsListUrl(page, user.getId());
        new SimpleRequest<HDData<HDLikeGoodsPage>>(classType, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDLikeGoodsPage> resp) {
                if (page == FIRST_PAGE) {
                    mAdapter.reset(resp.getData());
                    updateNumbers(resp.getData().getCount());
                } else {
                    mAdapter.append(resp.getData());
                }
            }
        };
    }
    /**
     * A null counter is ignored; otherwise it is posted on the event bus for other subscribers and
     * written into the two header counts.
     */
    private void updateNumbers(HDUserCounter counter) {
        if (counter != null) {
            TApplication.getEventBus().post(counter);
            followNumber.setText("关注 "+counter.getFollowCount());
            fansNumber.setText("粉丝 "+counter.getFansCount());
        }

    }

    /**
     * True only when a user id is stored and equals the viewed user's id; an empty stored id gives
     * false.
     */
    public boolean myProfile() {
        String uid = TApplication.getuId();
        return !TextUtils.isEmpty(uid) && TextUtils.equals(user.getId(), uid);
    }
}
