/*
 * Shows one article: the details passed in the intent are drawn at once, then the same article is
 * fetched again by id, and the reply replaces articleDetails and redraws the banner, author row
 * and HTML body. The like button is added only after that reply arrives. Like and follow taps post
 * to the server, and only a successful reply flips the flag kept in articleDetails and restyles
 * the button. The next tap reads that flag, so it sends the opposite request.
 */
package com.zenbetra.taste.app.discovery.article;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.view.DetailContentWebView;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ArticleDetailActivity extends TBaseActivity {

	/**
	 * 文章详情
	 */
	@AutoInjector.ViewInject(R.id._layout)
	private ViewGroup _layout;
	@AutoInjector.ViewInject(R.id.image)
	private TImageView image;
	@AutoInjector.ViewInject(R.id.head)
	private THeadImageView head;
	@AutoInjector.ViewInject(R.id.user_name)
	private TextView userName;
	@AutoInjector.ViewInject(R.id.user_tag)
	private TextView userTag;
	@AutoInjector.ViewInject(R.id.follow)
	private TextView follow;
	@AutoInjector.ViewInject(R.id.content)
	private DetailContentWebView contentWebView;

	/**
	 * Shared state for every handler. It is replaced whole by the remote reply, and the like and
	 * follow success callbacks change its flags.
	 */
	private HDArticleDetails articleDetails;
	
	/**
	 * Set only by setData from the article's own id. The detail fetch and the like request both
	 * send it.
	 */
	String articleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		setCommonTopBar("文章详情");

		articleDetails = getIntent().getParcelableExtra("articleDetails");

		// Draws the intent's copy first, so the page has content before the network answers.
		setData();

		requestRemoteData(articleId);
	}

	/**
	 * Builds the like button from the current like flag. Each successful toggle calls this again,
	 * so the new listener captures the new state in liked.
	 */
	private void setCustomBar() {
		final boolean liked = articleDetails.getLike() == 1;
		int iconRes = 0;
		if (liked)
			iconRes = R.drawable.article_detail_icon_like;
		else
			iconRes = R.drawable.article_detail_icon_dislike;
		setCustomTitleRightButton(iconRes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ViewDisplayUtils.isLogin(ArticleDetailActivity.this)) {
					
					Type classType = new TypeToken<HDData<String>>(){}.getType();
					String url;
					if (liked) {
						url = UrlManager.getArticleDislike();
					}
					else
					{
						url = UrlManager.getArticleLikeUrl();
					}
					
					Map<String, String> valueMap = new HashMap<String, String>();
					valueMap.put("id", articleId);
					
					// Liked articles post to the dislike URL, others to the like URL, with the
					// article id under "id".
					new SimpleRequest<HDData<String>>(classType,
							Method.POST, url, valueMap) {

						@Override
						public void onSuccess(HDData<String> resp) {
							// A second answer for the same state changes nothing.
							if (articleDetails.getLike() != (liked ? 1 : 0)) {
								return;
							}
							// Toggles between 0 and 1: (0+1)%2 = 1 and (1+1)%2 = 0.
							int updateLike = (articleDetails.getLike() + 1) % 2;
							articleDetails.setLike(updateLike);
							setCustomBar();
							
							// Moves the count shown in the page: -1 when the article was liked
							// before this reply, +1 otherwise.
							String js =  "changeLikeCount(" + (liked ? "-1" : "1") + ")";
							// evaluateJavascript exists only from API 19 (KITKAT). Older WebViews
							// run the script through a javascript: URL instead.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
								contentWebView.evaluateJavascript(js, null);
							}
							else
							{
								contentWebView.loadUrl("javascript:"+ js);
							}
						}
					};
				}
			}
		});

	}

	/**
	 * Fills the views from articleDetails and does nothing when it is null. It runs twice: once
	 * with the intent's copy and once with the server's copy, so each run re-sets every view and
	 * listener.
	 */
	private void setData() {

		if (articleDetails == null)
			return;
		
		articleId = articleDetails.getArticle().getId();

		final String url = articleDetails.getArticle().getBanner();
		ViewDisplayUtils.displayImage(TApplication.getPictureService(), url, image, "article", 101);

		// The share listener reads articleDetails when tapped, so it uses whichever copy is
		// current at that time.
		setCustomTitleRightButton2(R.drawable.app_icon_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TShareWebPage shareWebPage = new TShareWebPage(articleDetails.getArticle());
				String thumbUrl = UrlManager.resizeJPG2WEBPImageUrl(url, "article", 200, 140);
				ViewDisplayUtils.showShareWebPageDialog(ArticleDetailActivity.this, shareWebPage, thumbUrl);
			}
		});

		final HDUser user = articleDetails.getUser();
		final String htmlContent = articleDetails.getHtmlContent();

		// Without a user the author row is left as it is, but the HTML body below still loads.
		if (user != null) {
			final String headImgURL = user.getHeadImgURL();
			ViewDisplayUtils.displayImage(TApplication.getPictureService(), headImgURL, head);
			final String name = user.getNickName();
			userName.setText(name);
			final String tag = user.getTags();

			// An empty or null tag hides the label instead of showing a blank one.
			if (TextUtils.isEmpty(tag)) {
				userTag.setVisibility(View.GONE);
			} else {
				userTag.setVisibility(View.VISIBLE);
				userTag.setText(tag);
			}

			final boolean followed = articleDetails.getFollow() == 1;
			if (followed) {
				follow.setText("已关注");
				follow.setBackgroundResource(R.drawable.selector_secondary_inverse_rounded_rectangle);
				ColorStateList csl = getResources().getColorStateList(R.color.color_selector_secondary_inverse);
				follow.setTextColor(csl);
			} else {
				follow.setText("关注");
				follow.setBackgroundResource(R.drawable.selector_secondary_rounded_rectangle);
				ColorStateList csl = getResources().getColorStateList(R.color.color_selector_secondary);
				follow.setTextColor(csl);
			}
			follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ViewDisplayUtils.isLogin(ArticleDetailActivity.this)) {
						// read the current state, it changes after each follow request
						final boolean followed = articleDetails.getFollow() == 1;
						// Unfollowing asks for confirmation first. Following is sent straight
						// away.
						if (followed) {
							TAlertDialog.Builder alertDialogBuilder = TDialogHelper
									.getAlertDialogBuilder(ArticleDetailActivity.this);
							alertDialogBuilder.setMessage(getString(R.string.are_you_sure_not_follow));
							alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									follow(followed, user);
								}
							});
							alertDialogBuilder.setNegativeButton(R.string.cancel, null);
							alertDialogBuilder.show();
						} else {
							follow(followed, user);
						}
					}
				}
			});
		}

		contentWebView.loadGoodsDetail(htmlContent);
	}

	/**
	 * Opens the author's profile. It does nothing until details with a user are present.
	 */
	@AutoInjector.ListenerInject(R.id._layout)
	private void clickOnUserInfoLayout() {
		if (articleDetails == null || articleDetails.getUser() == null)
			return;

		TActivityNavigation.startUserProfileActivity(this, articleDetails.getUser(), 0);
	}

	/**
	 * followed is the state before the request: true posts to the unfollow URL and false to the
	 * follow URL, with the user's id as "userID". On success the stored flag and the button style
	 * switch to the opposite state.
	 */
	private void follow(final boolean followed, final HDUser user) {
		Type type = new TypeToken<HDData<String>>() {
		}.getType();

		String url;
		if (followed) {
			url = UrlManager.getunFollowUserUrl();
		} else {
			url = UrlManager.getFollowUserUrl();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", user.getId());
		new SimpleRequest<HDData<String>>(type, Method.POST, url, params) {

			@Override
			public void onSuccess(HDData<String> resp) {
				if (!followed) {
					articleDetails.setFollow(1);
					follow.setText("已关注");
					follow.setBackgroundResource(R.drawable.selector_secondary_inverse_rounded_rectangle);
					ColorStateList csl = getResources().getColorStateList(R.color.color_selector_secondary_inverse);
					follow.setTextColor(csl);
				} else {
					articleDetails.setFollow(0);
					follow.setText("关注");
					follow.setBackgroundResource(R.drawable.selector_secondary_rounded_rectangle);
					ColorStateList csl = getResources().getColorStateList(R.color.color_selector_secondary);
					follow.setTextColor(csl);
				}
			}
		};
	}

	/**
	 * Fetches the full details by id. The reply replaces articleDetails, redraws through setData,
	 * then builds the like button.
	 */
	private void requestRemoteData(String id) {
		Type type = new TypeToken<HDData<HDArticleDetails>>() {
		}.getType();
		String url = UrlManager.getArticleViewUrl(id);
		new SimpleRequest<HDData<HDArticleDetails>>(type, Method.GET, url) {

			@Override
			public void onSuccess(HDData<HDArticleDetails> resp) {
				articleDetails = resp.getData();

				setData();
				setCustomBar();
			}
		};
	}
	
	@Override
	public void onResume() {
		// Keeps the WebView's pause and resume in step with the activity's lifecycle.
		contentWebView.onResume();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		contentWebView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any load in progress, detaches the child views, then destroys the WebView.
		contentWebView.stopLoading();
		try {
			if (_layout != null)
				_layout.removeAllViews();
			if(contentWebView != null)
			{
				contentWebView.removeAllViews();
				contentWebView.destroy();
			}
			
		} catch (Exception e) {
		}
	}
}
