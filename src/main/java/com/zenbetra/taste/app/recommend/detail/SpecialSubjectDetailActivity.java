/*
 * Shows one special-subject article in a list whose header fades the title bar in as it scrolls
 * away. onCreate reads an HDArticleDetails from the intent, takes its article id and requests the
 * full details. A successful response replaces articleDetails, sets up the like and share title
 * buttons, hands the details to SpecialSubjectAdapter and hides the loading layout. The like flag
 * is shared by setData, clickOnLikeSwitch and updateLikeButton: it starts from the server value
 * and flips only after a like or dislike post succeeds.
 */
package com.zenbetra.taste.app.recommend.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.base.ActionBarHelper;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.app.recommend.detail.adapter.SpecialSubjectAdapter;
import com.zenbetra.taste.components.push.TNotification;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.ui.view.RedPointImageButton;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SpecialSubjectDetailActivity extends TBaseActivity {

	@AutoInjector.ViewInject(R.id.recycler_view)
	private TRecyclerView mRecyclerView;

	private SpecialSubjectAdapter mAdapter;

	private HDArticleDetails articleDetails;

	private String articleId;

	@AutoInjector.ViewInject(R.id.loading_layout)
	private View loadingLayout;

	boolean like = false;
	@AutoInjector.ViewInject(R.id.state_icon)
	private ImageView stateIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry this parcelable with an article inside, because its id is read
		// further down without a null check; until the response arrives it also supplies the title
		// shown after scrolling.
		articleDetails = this.getIntent().getParcelableExtra("articleDetails");
		setContentView(R.layout.activity_special_subject_detail);
		this.setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);
		this.setCustomTitleBackgroundColor(0);

		// Only a successful response calls stopLoading, so after a failed request the loading
		// layout stays visible.
		startLoading();

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		mAdapter = new SpecialSubjectAdapter(this);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int firstVisibleItemPosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				// The bar fades only while this view is the list's first item. When it is null,
				// the bar keeps its current style.
				View view = mRecyclerView.getLayoutManager().findViewByPosition(firstVisibleItemPosition);
				if (view == null) {
					return;
				}
				else if( firstVisibleItemPosition == 0) {
					// Worked example: a 400 px header whose bottom sits at 100 px gives (400 -
					// 100) / 400 = 0.75; once the bottom goes negative it is clamped to 0, giving
					// a fully opaque 1.0.
					float total = view.getHeight();
					float visibleHeight = view.getBottom();
					if(visibleHeight < 0) {
						visibleHeight = 0f;
					}
					//使actionBar的透明度随滚动由0渐变到1
					setTopBarStyleStep((total-visibleHeight)/total, SpecialSubjectDetailActivity.class.getSimpleName());
					setCustomTitleText("");
				} else {
					// With the header off screen the bar is opaque and shows the title of whatever
					// articleDetails holds at that moment, which may be the intent copy or the
					// fetched one.
					setTopBarStyleStep(1.0f, SpecialSubjectDetailActivity.class.getSimpleName());
					setCustomTitleText(articleDetails.getArticle().getTitle());
				}
			}
		});

		this.getCustomTitleTextView().setVisibility(View.VISIBLE);

		// articleId is fixed here, so later like and dislike posts always use the id from the
		// intent, not the one in the response.
		articleId = articleDetails.getArticle().getId();
		requestRemoteData(articleId);

	}

	@Override
	public void setTopBarStyleStep(float stepPercent, String saveLastStepPercentKey) {
		// Every step goes through the base overload with its three trailing arguments fixed at
		// zero, so callers on this screen pass only the fraction and the key.
		super.setTopBarStyleStep(stepPercent, saveLastStepPercentKey, 0, 0, 0);
	}

	public void startLoading() {
		// The null check lets a layout without loading_layout skip the call instead of throwing.
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	public void stopLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	private void setData() {
		// The response body may carry no data, in which case no buttons are set up and the adapter
		// stays empty.
		if(articleDetails != null) {
			like = articleDetails.isLike();
			getCustomTitleLeftButton().setUseColorFilter(false);
			this.getCustomTitleRightButton().setUseColorFilter(false);
			this.setCustomTitleRightButton(R.drawable.app_icon_like_white_unchecked, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing unless isLogin returns true for this activity.
					if(ViewDisplayUtils.isLogin(SpecialSubjectDetailActivity.this)){
						clickOnLikeSwitch();
					}
				}
			});
			// This runs after the button is set to the unchecked icon, so a server-liked article
			// ends up with the checked icon.
			updateLikeButton();
			this.getCustomTitleRightButton2().setUseColorFilter(false);
			this.setCustomTitleRightButton2(R.drawable.app_icon_share_white, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = articleDetails.getArticle().getBanner();
					TShareWebPage shareWebPage = new TShareWebPage(articleDetails.getArticle());
					// The share thumbnail is the article banner resized to 200 by 140 before the
					// dialog opens.
					url = UrlManager.resizeJPG2WEBPImageUrl(url,"article",200,140);
					ViewDisplayUtils.showShareWebPageDialog(SpecialSubjectDetailActivity.this,shareWebPage,url);
				}
			});
			mAdapter.loadArticleDetail(articleDetails);
		}
	}

	private void clickOnLikeSwitch() {
		Type mType = new TypeToken<HDData<Object>>(){}.getType();
		String url = "";
		// The URL is chosen from the current flag: a liked article posts a dislike, otherwise a
		// like. Until a response arrives the flag is unchanged, so a second tap posts the same URL
		// again.
		if(like) {
			url = UrlManager.getArticleDislike();
		} else {
			url = UrlManager.getArticleLikeUrl();
		}

		Map<String, String> valueMap = new HashMap<>();
		valueMap.put("id", articleId);
		new SimpleRequest<HDData<Object>>(mType, Request.Method.POST, url, valueMap) {

			@Override
			public void onSuccess(HDData<Object> resp) {
				// The flag flips only on success, so a failed post leaves both the flag and the
				// icon as they were.
				like = !like;
				updateLikeButton();
			}
		};
	}


	private void updateLikeButton() {
		RedPointImageButton like = getCustomTitleRightButton();
		// The local variable shadows the field, so the field has to be read through this.
		if(this.like) {
			like.setImageResource(R.drawable.app_icon_like_checked);
		} else {
			like.setImageResource(R.drawable.app_icon_like_white_unchecked);
		}
	}

	private void requestRemoteData(String id) {
		Type mType = new TypeToken<HDData<HDArticleDetails>>(){}.getType();
		new SimpleRequest<HDData<HDArticleDetails>>(mType, Request.Method.GET, UrlManager.getArticleViewUrl(id)) {

			@Override
			public void onSuccess(HDData<HDArticleDetails> resp) {
				articleDetails = resp.getData();
				setData();
				stopLoading();
			}

			@Override
			public void onException(VolleyError error) {
				super.onException(error);
				setTopBarStyleStep(1.0f, SpecialSubjectDetailActivity.class.getSimpleName());
				// Failure forces the bar opaque, since the header never loaded, and swaps the
				// state icon to the network error image.
				stateIcon.setImageResource(R.drawable.app_icon_network_error);
			}
		};
	}



	@Override
	public void finish() {
		boolean fromNotify = getIntent().getBooleanExtra(TNotification.KEY_FROM_NOTIFY, false);
		boolean mainActivityNotOpened = !MainActivity.hasInstance();
		// When opened from a notification with no MainActivity alive, the main screen is started
		// first so that closing this screen does not leave the user with no app screen.
		if ( fromNotify && mainActivityNotOpened) {
			TActivityNavigation.startMainActivity(this);
		}
		super.finish();
	}
}
