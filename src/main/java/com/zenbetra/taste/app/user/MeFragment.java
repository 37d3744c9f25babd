package com.zenbetra.taste.app.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.components.event.LoginSuccess;
import com.zenbetra.taste.components.event.UserInfoChanged;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDNotifyCounter;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserFragmentPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MeFragment extends TBaseFragment implements
		TRecyclerView.OnLastItemVisibleListener, AppBarLayout.OnOffsetChangedListener {
	/**
	 * Set when the fragment's activity is created and cleared when that fragment is destroyed;
	 * setRefreshWhenVisible uses it only as a "fragment exists" check.
	 */
	private static MeFragment instance = null;
	
	public static boolean refreshWhenVisible = false;

	/**
	 * Only raises the flag once a MeFragment exists. The actual reload waits until
	 * setUserVisibleHint(true) consumes the flag.
	 */
	public static void setRefreshWhenVisible() {
		if (instance != null) {
			refreshWhenVisible = true;
		}
	}

	public static final int FIRST_PAGE = 1;
	@AutoInjector.ViewInject(R.id.me_recycler_view)
	private TRecyclerView recyclerView;
	@AutoInjector.ViewInject(R.id.head)
	private THeadImageView head;
	@AutoInjector.ViewInject(R.id.login)
	private TextView login;
	@AutoInjector.ViewInject(R.id.name)
	private TextView userName;
	@AutoInjector.ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	@AutoInjector.ViewInject(R.id.message_red_point)
	private View messageRedPoint;
	@AutoInjector.ViewInject(R.id.coordinatorLayout)
    private CoordinatorLayout coordinatorLayout;
	@AutoInjector.ViewInject(R.id.collapsingToolbarLayout)
    private CollapsingToolbarLayout collapsingToolbarLayout;
	@AutoInjector.ViewInject(R.id.appBarLayout)
    private AppBarLayout appBarLayout;
	@AutoInjector.ViewInject(R.id.toolbar)
    private Toolbar toolbar;

	private MeAdapter mAdapter;
	private GridLayoutManager gridLayoutManager;
	private HDNotifyCounter notifyCounter;
	
	boolean isVisibleToUser = false;

	/**
	 * Event bus delivers counter updates on the main thread. The counter is cached so the dot can
	 * be re-evaluated when the page becomes visible.
	 */
	public void onEventMainThread(HDNotifyCounter notifyCounter) {
		this.notifyCounter = notifyCounter;
		setRedIcon();
	}

	private void setRedIcon() {
		if (notifyCounter != null && notifyCounter.getRedIcon() == 1) {
			messageRedPoint.setVisibility(View.VISIBLE);
		} else {
			messageRedPoint.setVisibility(View.GONE);
		}
	}

	/**
	 * Skipped when no user id is set. A non-null result is persisted and posted on the bus, so
	 * this fragment's own handler also receives it.
	 */
	private void requestNotifyCounter() {
		if(!TextUtils.isEmpty(TApplication.getuId())){
			final Type classType = new TypeToken<HDData<HDNotifyCounter>>() {
			}.getType();
			final String url = UrlManager.getReadNotifyCountUrl(true);
			new SimpleRequest<HDData<HDNotifyCounter>>(classType, Request.Method.GET, url) {
				@Override
				public void onSuccess(HDData<HDNotifyCounter> resp) {
					if(resp.getData()!=null){
						TSharedPreferences.setNotifyCounter(resp.getData());
						TApplication.getEventBus().post(resp.getData());
						setRedIcon();
					}
				}
			};
		}
	}
	
	/**
	 * Can run before views are injected, so the layouts are null-checked. The attach/detach
	 * callbacks are replayed to follow page visibility; the collapsing layout's are reached
	 * through CommonMethod by method name.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		
		if (collapsingToolbarLayout != null) {
			if (isVisibleToUser) {
				CommonMethod.executeMethod(collapsingToolbarLayout, CollapsingToolbarLayout.class, "onAttachedToWindow", null, null);
				collapsingToolbarLayout.setPadding(0, 0, 0, 0);	
			} else {
				CommonMethod.executeMethod(collapsingToolbarLayout, CollapsingToolbarLayout.class, "onDetachedFromWindow", null, null);
			}
		}
		if(coordinatorLayout != null) {
			if (isVisibleToUser) {
				coordinatorLayout.onAttachedToWindow();
			} else {
				coordinatorLayout.onDetachedFromWindow();
			}
		}
		
		// A red icon already known to be 1 is shown directly. Any other state asks the server
		// again.
		if (isVisibleToUser) {
			if (notifyCounter != null && notifyCounter.getRedIcon() == 1) {
				setRedIcon();
			} else {
				requestNotifyCounter();
			}
			// A fragment shown before its views exist (a new main screen, the flag raised through an
			// older one) loads the list in onActivityCreated anyway.
			if (refreshWhenVisible && swipeRefreshLayout != null) {
				// The flag is cleared before loading so one request consumes it only once.
				refreshWhenVisible = false;
				swipeRefreshLayout.setRefreshing(true);
				getData(FIRST_PAGE);
			}
		}
	}

	@Override
	protected int contentViewId() {
		return R.layout.fragment_me;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration here is matched by unregister in onDestroy.
		instance = this;
		TApplication.getEventBus().register(this);
		
		coordinatorLayout.setStatusBarBackgroundColor(Color.TRANSPARENT);
		collapsingToolbarLayout.setStatusBarScrimColor(Color.TRANSPARENT);
		// The cast requires the host to be MainActivity. The toolbar height is copied from its
		// action bar helper.
		toolbar.getLayoutParams().height = ((MainActivity)getActivity()).getActionBarHelper().getHeight();
		
		mAdapter = new MeAdapter(getActivity());
		appBarLayout.addOnOffsetChangedListener(this);
		// The grid has two spans, so a span size of 1 is half a row.
		gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// items of view type 3101 take one column, everything else the full row
				return mAdapter.getItemViewType(position) == MeAdapter.TYPE_PLAY ? 1 : 2;
			}
		});
		swipeRefreshLayout.setColorSchemeResources(R.color.orange_);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(FIRST_PAGE);
			}
		});
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(mAdapter);
		recyclerView.setOnLastItemVisibleListener(this);
		refreshProfileHeader();
		// Without a user id the adapter shows its not-logged-in state and no request is made.
		if (TextUtils.isEmpty(TApplication.getuId())) {
			mAdapter.notLogin();
		} else {
			swipeRefreshLayout.setRefreshing(true);
			getData(FIRST_PAGE);
		}
	}

	/**
	 * Allows only one page request at a time. Both onResponse and onException reset it; otherwise
	 * paging and refresh would stay blocked.
	 */
	boolean loading = false;

	/**
	 * Page FIRST_PAGE replaces the list, or shows the empty state when the list is null or empty.
	 * Any other page is appended as received; a page with null data is skipped.
	 */
	private void getData(final int page) {
		if (TextUtils.isEmpty(TApplication.getuId())) {
			swipeRefreshLayout.setRefreshing(false);
			recyclerView.setLastItemVisibleRefresh(false);
		} else {
			if (!loading) {
				loading = true;
				final Type classType = new TypeToken<HDData<HDUserFragmentPage>>() {
				}.getType();
				final String url = UrlManager.getILikedFragmentUrl(page, TApplication.getuId());
				new SimpleRequest<HDData<HDUserFragmentPage>>(classType, Request.Method.GET, url) {
					@Override
					public void onSuccess(HDData<HDUserFragmentPage> resp) {
						if (page == FIRST_PAGE) {
							if (resp.getData() != null && resp.getData().getList()!=null && !resp.getData().getList().isEmpty()) {
								mAdapter.reset(resp.getData());
							} else {
								mAdapter.noData();
							}
						} else if (resp.getData() != null) {
							mAdapter.append(resp.getData());
						}
					}
					
					@Override
					public void onResponse(HDData<HDUserFragmentPage> response) {
						// Spinners and the loading flag are reset only after super.onResponse has
						// run.
						super.onResponse(response);
						swipeRefreshLayout.setRefreshing(false);
						recyclerView.setLastItemVisibleRefresh(false);
						loading = false;
					}
					
					@Override
					public void onException(VolleyError error) {
						if (isVisibleToUser) {
							super.onException(error);
						}
						// Only a first-page failure replaces the list with the error state. A
						// failed later page leaves loaded items in place.
						if (page == FIRST_PAGE) {
							mAdapter.netError();
						}
						swipeRefreshLayout.setRefreshing(false);
						recyclerView.setLastItemVisibleRefresh(false);
						loading = false;
					}
				};
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TApplication.getEventBus().unregister(this);
		if (instance == this) {
			instance = null;
		}
	}

	@AutoInjector.ListenerInject(R.id.ordersLayout)
	private void clickOnOrders() {
		if (ViewDisplayUtils.isLogin(getActivity())) {
			TActivityNavigation.startMyOrdersActivity(getActivity());
		}
	}

	@AutoInjector.ListenerInject(R.id.couponsLayout)
	private void clickOnCoupons() {
		if (ViewDisplayUtils.isLogin(getActivity())) {
			TActivityNavigation.startMyCouponsActivity(getActivity(), null, null, -1);
		}
	}
	@AutoInjector.ListenerInject(R.id.messageLayout)
	private void clickOnMessage() {
		if (ViewDisplayUtils.isLogin(getActivity())) {
			// The dot is hidden locally on entry without waiting for a new counter.
			messageRedPoint.setVisibility(View.GONE);
			TActivityNavigation.startMessageCenterActivity(getActivity());
		}
	}

	public void onEventMainThread(LoginSuccess loginSuccess) {
		refreshProfileHeader();
		swipeRefreshLayout.setRefreshing(true);
		getData(FIRST_PAGE);
	}
	public void onEventMainThread(UserInfoChanged userInfoChanged) {
		refreshProfileHeader();
	}
	/**
	 * Login state here comes from the token, not the user id used for requests.
	 */
	public void refreshProfileHeader() {
		boolean isLogin = false;
		if (!TextUtils.isEmpty(TApplication.getToken())) {
			isLogin = true;
		}
		if (isLogin) {
			userName.setVisibility(View.VISIBLE);
			userName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TActivityNavigation.startUserInfoActivity(getActivity(), 0);
				}
			});
			login.setVisibility(View.GONE);
			// The user is captured when the header is refreshed, so the image browser opens the
			// head URL from that moment.
			final HDUser user = TApplication.getMyInfo().getUser();
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> listData = new ArrayList<String>();
					listData.add(user.getHeadImgURL());
					TActivityNavigation.startImageBrowser(getActivity(), 0, listData,
							0, false, true);
				}
			});
			userName.setText(user.getNickName());
			ViewDisplayUtils.displayHeadImage(TApplication.getPictureService(),user.getHeadImgURL(), head);
		} else {
			userName.setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TActivityNavigation.startLoginActivity(getActivity(), -1);
				}
			});
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TActivityNavigation.startLoginActivity(getActivity(), -1);
				}
			});
		}
	}

	@Override
	public void onLastItemVisible() {
		// Loads the next page only when the adapter reports more and no request is in flight.
		if (mAdapter.hasMore() && !loading) {
			getData(mAdapter.nextPage());
		}
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0).
		if (verticalOffset == 0) {
			swipeRefreshLayout.setEnabled(true);
		} else {
			swipeRefreshLayout.setEnabled(false);
		}
	} 
}
