/*
 * Shows one article with its comments. onCreate takes the HDArticleDetails passed in the intent,
 * starts a loading animation and fetches the full details by article id. On success, setData fills
 * the adapter, counters, share button and shop/goods entry, then pages comments in as the list end
 * becomes visible. A reply panel posts comments, optionally addressed to an existing reply;
 * afterTextChanged keeps referReply, replyFloor and lastReplyContent consistent with the "回复name："
 * prefix in the edit box. Event-bus events open that panel for a reply and update the comment
 * count, and the scroll listener fades the top bar and divider.
 */
package com.zenbetra.taste.app.choice.detail;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.ActionBarHelper;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.choice.detail.adapter.SpecialArticleAdapter;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.event.CommentCountChange;
import com.zenbetra.taste.components.event.CommentReply;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDArticleCounter;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDReply;
import com.zenbetra.taste.components.rpc.http.model.HDReplyPage;
import com.zenbetra.taste.components.rpc.http.model.HDSendReply;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.ui.listview.TRecyclerView;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialArticleDetailActivity extends TBaseActivity implements TRecyclerView.OnLastItemVisibleListener, TextWatcher{
	
	@AutoInjector.ViewInject(R.id.recycler_view)
	private TRecyclerView mRecyclerView;
	@AutoInjector.ViewInject(R.id.reply_edit_text)
	private EditText replyEditText;
	@AutoInjector.ViewInject(R.id.reply_publish_layout)
	private View replyPublishLayout;
	@AutoInjector.ViewInject(R.id.bottom_view)
	private View bottomView;
	@AutoInjector.ViewInject(R.id.like_num)
	private TextView likeNum;
	@AutoInjector.ViewInject(R.id.comment_number)
	private TextView commentNumber;
	@AutoInjector.ViewInject(R.id.enter_tenant)
	private TextView enter;
	@AutoInjector.ViewInject(R.id.enter_tenant_)
	private View enter_;
	@AutoInjector.ViewInject(R.id.loading_layout)
	private View loadingLayout;
	@AutoInjector.ViewInject(R.id.loading_anim)
	private ImageView loadingAnim;
	@AutoInjector.ViewInject(R.id.state_icon)
	private ImageView stateIcon;

	@AutoInjector.ViewInject(R.id.send_reply)
	private TextView replySend;
	/**
	 * Taken lazily from loadingAnim's drawable with a cast, so the layout must give that image an
	 * AnimationDrawable.
	 */
	AnimationDrawable loadingAnimation;
	
	private SpecialArticleAdapter mAdapter;

	/**
	 * 格式"回复用户名："
	 * */
	private SpannableStringBuilder replyFloor = null;

	/**
	 * The user's own draft, trimmed and without the reply prefix; it is restored when the panel
	 * reopens or when the prefix is broken.
	 */
	private String lastReplyContent = "";
	/**
	 * The reply being answered, sent as replyID; null means a top-level comment on the article.
	 */
	private HDReply referReply;
	private HDArticleDetails articleDetails;
	private String articleId;
	View divider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TApplication.getEventBus().register(this);
		// The extra must be present, since its article id and title are read below; the fetched
		// details replace it on success.
		articleDetails = getIntent().getParcelableExtra("articleDetails");
		setContentView(R.layout.activity_special_article_detail);
		setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);
		startLoading();

		divider = new View(this);
		divider.setBackgroundColor(getColour(R.color.app_dividing_line));
		// A one-pixel full-width line under the title; its alpha follows the top-bar step.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
		addTitleBelowView(divider, layoutParams);

		replyEditText.addTextChangedListener(this);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new SpecialArticleAdapter(this);;
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Example: first item 400 px high with bottom at 100 gives step (400-100)/400 =
				// 0.75. Bottom is clamped to 0, so the step never exceeds 1.
				int firstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				View child = recyclerView.getChildAt(0);
				if (child != null) {
					if (firstVisiblePosition == 0) {
						float height = child.getHeight();
						float bottom = child.getBottom();
						if (bottom < 0) {
							bottom = 0;
						}
						setTopBarStyleStep((height - bottom) / height, true);
						setCustomTitleText("");
					}else {
						// Once the first item has scrolled away, the bar is fully opaque and shows
						// the article title.
						setTopBarStyleStep(1.0f, true);
						setCustomTitleText(articleDetails.getArticle().getTitle());
					}
				}
			}
		});

		getCustomTitleTextView().setVisibility(View.VISIBLE);
		articleId = articleDetails.getArticle().getId();
		requestRemoteData(articleId);
	}

	@Override
	public void setTopBarStyleStep(float stepPercent, boolean saveLastStepPercent) {
		super.setTopBarStyleStep(stepPercent, saveLastStepPercent);
		//设置分割线的透明度渐变
		if (divider != null) {
			// The null guard covers any call made before onCreate creates the divider.
			divider.setAlpha(stepPercent);
		}
	}

	public void startLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		if (loadingAnimation == null) {
			loadingAnimation = (AnimationDrawable) loadingAnim.getDrawable();
		}
		loadingAnimation.start();
	}

	public void stopLoading() {
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus stops delivering to a destroyed
		// activity.
		TApplication.getEventBus().unregister(this);
	}

	private void setData() {
		if (articleDetails == null) {
			return;
		}

		boolean like = articleDetails.isLike();
		// Only the liked icon is set here; when not liked, the layout's default icon stays.
		if (like) {
			setLike(true);
		}

		setCustomTitleRightButton(R.drawable.app_icon_share_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = articleDetails.getArticle().getBanner();
				TShareWebPage shareWebPage = new TShareWebPage(articleDetails.getArticle());
				String thumbUrl = url;
				// The share thumbnail comes from the banner URL, resized to 200x140.
				thumbUrl = UrlManager.resizeJPG2WEBPImageUrl(thumbUrl, "article", 200, 140);
				ViewDisplayUtils.showShareWebPageDialog(SpecialArticleDetailActivity.this, shareWebPage, thumbUrl);
			}
		});

		mAdapter.loadArticleDetail(articleDetails);

		int replyCount = articleDetails.getCounter().getReply();
		int likeCount = articleDetails.getCounter().getLike();
		// A zero or negative like count shows empty text instead of "0", while the reply count is
		// always shown, even when it is 0.
		if (likeCount <= 0) {
			likeNum.setText("");
		}else {
			likeNum.setText(String.valueOf(likeCount));
		}
		commentNumber.setText(String.valueOf(replyCount));

		// Comments are loaded only when the article allows them; the listener is set only then, so
		// paging never runs otherwise. A null index asks for the first page.
		if (articleDetails.comment()) {
			mRecyclerView.setOnLastItemVisibleListener(this);
			loadMoreComments(null);
		}

		setEnterStyle();
	}

	/**
	 * Picks the entry button: one goods opens its detail, several open the goods list, none falls
	 * back to the first tenant's profile, and with no tenants either the entry is hidden.
	 */
	private void setEnterStyle() {
		final ArrayList<HDGoods> goodses = new ArrayList<HDGoods>();
		if (articleDetails.getGoods() != null) {
			for (HDGoods goods : articleDetails.getGoods().values()) {
				goodses.add(goods);
			}
		}

		if (goodses.size() == 1) {
			enter.setText("初味专享");
			enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TActivityNavigation.startGoodsDetailActivity(SpecialArticleDetailActivity.this, goodses.get(0));
				}
			});
		}else if (goodses.size() > 1) {
			enter.setText("初味专享");
			enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TActivityNavigation.startGoodsListActivity(SpecialArticleDetailActivity.this, goodses);
				}
			});
		}else {
			final List<HDTenant> tenants = new ArrayList<HDTenant>();
			if (articleDetails.getTenants() != null) {
				for (HDTenant tenant : articleDetails.getTenants().values()) {
					tenants.add(tenant);
				}
			}
			if (tenants.size() > 0) {
				enter.setText("进店看看");
				enter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TActivityNavigation.startTenantProfileActivity(SpecialArticleDetailActivity.this, tenants.get(0));
					}
				});
			}else{
				enter_.setVisibility(View.GONE);
			}
		}
	}

	private void setLike(boolean like) {
		if (like) {
			likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_icon_like_checked, 0, 0, 0);
		}else {
			likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_icon_like_unchecked, 0, 0, 0);
		}
	}

	private void requestRemoteData(String articleId) {
		// The TypeToken keeps the generic type so the response can be parsed into
		// HDData<HDArticleDetails>.
		Type classType = new TypeToken<HDData<HDArticleDetails>>(){}.getType();
		new SimpleRequest<HDData<HDArticleDetails>>(classType, Request.Method.GET, UrlManager.getArticleViewUrl(articleId)){

			@Override
			public void onSuccess(HDData<HDArticleDetails> resp) {
				// Step 0 leaves the bar transparent over the article's first item; on error step 1
				// makes it opaque, and the loading layout stays visible with the error icon in
				// place of the animation.
				setTopBarStyleStep(0, true);
				articleDetails = resp.getData();
				setData();
				bottomView.setVisibility(View.VISIBLE);
				stopLoading();
			}

			@Override
			public void onException(VolleyError ex) {
				super.onException(ex);
				setTopBarStyleStep(1, true);
				loadingAnim.setVisibility(View.GONE);
				stateIcon.setImageResource(R.drawable.app_icon_network_error);
			}
		};
	}

	@AutoInjector.ListenerInject(R.id.like)
	private void clickOnLike() {
		if (!ViewDisplayUtils.isLogin(this)) {
			return;
		}

		// The like state is captured before the request. onSuccess compares against it and ignores
		// a response if the state already changed. Example: liked with count 5 posts to the
		// dislike URL, then becomes unliked with count 4.
		boolean like = articleDetails.isLike();
		Type classType = new TypeToken<HDData<String>>(){}.getType();

		String url;
		if (like) {
			url = UrlManager.getArticleDislike();
		}else {
			url = UrlManager.getArticleLikeUrl();
		}
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("id", articleId);
		new SimpleRequest<HDData<String>>(classType, Request.Method.POST, url, valueMap){

			@Override
			public void onSuccess(HDData<String> resp) {
				if (articleDetails.isLike() != like) {
					return;
				}
				articleDetails.like = like ? 0 : 1;
				setLike(articleDetails.isLike());
				int likeCount = articleDetails.getCounter().getLike();
				if (articleDetails.isLike()) {
					likeCount++;
				}else {
					likeCount--;
				}
				articleDetails.getCounter().setLike(likeCount);
				if (likeCount <= 0) {
					likeNum.setText("");
				}else {
					likeNum.setText(String.valueOf(likeCount));
				}
			}
		};

	}

	@AutoInjector.ListenerInject(R.id.comment)
	private void clickOnComment() {
		if (!ViewDisplayUtils.isLogin(this)) {
			return;
		}
	
		showPublish(null);
	}

	@AutoInjector.ListenerInject(R.id.send_reply)
	private void sendComment() {
		// Text that is empty after the prefix is stripped and the rest trimmed is not sent.
		String replyContent = getReplyContent();
		if (replyContent.length() == 0) {
			return;
		}
		
		// A snapshot, so onSuccess links the new comment to the reply that was answered even if
		// referReply changes while the request runs.
		final HDReply tmpReferReply = referReply ;

		Map<String, String> params = new HashMap<String, String>();
		params.put("articleID", articleId);
		if (tmpReferReply != null) {
			params.put("replyID", tmpReferReply.getId());
		}
		params.put("content", replyContent);

		Type classType = new TypeToken<HDData<HDSendReply>>(){}.getType();
		new SimpleRequest<HDData<HDSendReply>>(classType, this, Request.Method.POST,
				UrlManager.getSendReplyUrl(), "正在发送,请稍候...", params){
			@Override
			public void onSuccess(HDData<HDSendReply> resp) {
				CommonMethod.showToast(R.string.reply_publish_success);
				// Clearing referReply and replyFloor before setText(null) means afterTextChanged
				// skips the prefix checks and resets lastReplyContent to empty.
				referReply = null;
				replyFloor = null;
				replyEditText.setText(null);
				hidePublish();
				
				
				//更新回复数
				HDArticleCounter ai = articleDetails.getCounter();
				// The counter may be absent, so a fresh one starts the count from 0.
				if(ai==null){
					ai = new HDArticleCounter();
				}
				ai.setReply(ai.getReply()+1);
				commentNumber.setText(String.valueOf(ai.getReply()));
				//更新回复数
				mAdapter.updateCommentCount();
				
				// The new comment goes to the top of the list together with the reply it answered.
				mAdapter.insertFirstComment(resp.getData().getReply(), tmpReferReply);
				ViewDisplayUtils.hideKeyboard(SpecialArticleDetailActivity.this);
			}
		};
	}
	
	@AutoInjector.ListenerInject(R.id.reply_publish_close)
	private void closeReplyPublish() {
		replyPublishLayout.setVisibility(View.GONE);
		ViewDisplayUtils.hideKeyboard(this);
	}
	
	/**
	 * Delivered on the main thread by the event bus; opens the panel prefilled to answer that
	 * reply.
	 */
	public void onEventMainThread(CommentReply reply) {
		showPublish(reply.reply);;
	}
	
	public void onEventMainThread(CommentCountChange countChange) {
		commentNumber.setText(String.valueOf(countChange.newValue));
	}

	//---------------------评论列表

	private void loadMoreComments(Integer idx) {
		Type classType = new TypeToken<HDData<HDReplyPage>>(){}.getType();
		new SimpleRequest<HDData<HDReplyPage>>(classType, Request.Method.GET,
				UrlManager.getReplyListUrl(articleId, idx)){
			
			@Override
			public void onSuccess(HDData<HDReplyPage> resp) {
				if (resp.getData() != null) {
					mAdapter.appendComments(resp.getData());
				}
			}
		};
	}

	@Override
	public void onLastItemVisible() {
		// Paging continues from the idx cursor of the adapter's last loaded page, and only while
		// that page reports more.
		if (mAdapter.replyPage.more) {
			int idx = mAdapter.replyPage.idx;
			loadMoreComments(idx);
		}
	}

	public String getReplyContent() {
		String inputText = getInputText();
		if (referReply != null) {
			// The prefix is removed only if it is still intact at the start of the input.
			if (inputText.startsWith(replyFloor.toString())) {
				inputText = inputText.substring(replyFloor.length()).trim();
			}
		}
		return inputText.trim();
	}
	
	public String getInputText() {
		String string = replyEditText.getText().toString();
		return string;
	}

	private void showPublish(HDReply reply) {
		referReply = reply;

		// With no reply, the saved draft is restored. Otherwise a coloured prefix is built and the
		// draft appended: for nickname "abc" and draft "ok" the box shows "回复abc：ok" with the
		// cursor at 8.
		if (reply == null) {
			replyEditText.setText(lastReplyContent);
			replyEditText.setSelection(lastReplyContent.length());
		}else {
			// The nickname is looked up by the reply's user id in the user map of the adapter's
			// reply page.
			String referUserName = mAdapter.replyPage.getUsers().get(reply.getUserID()).getNickName();
			replyFloor = new SpannableStringBuilder();
			replyFloor.append("回复"+referUserName+"："); 
			replyFloor.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_font_color3)),
				0, replyFloor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A separate builder, so replyFloor holds only the prefix while the edit box gets the
			// prefix plus draft.
			SpannableStringBuilder replyFloorWithContent = new SpannableStringBuilder();
			replyFloorWithContent.append("回复"+referUserName+"："); 
			replyFloorWithContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_font_color3)),
				0, replyFloor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyFloorWithContent.append(lastReplyContent);  
			replyEditText.setText(replyFloorWithContent);
			replyEditText.setSelection(replyFloorWithContent.length());
		}

		replyPublishLayout.setVisibility(View.VISIBLE);
		// Focus is requested before the keyboard is toggled so typing goes straight into the reply
		// box.
		replyEditText.setFocusable(true);
		replyEditText.requestFocus();
		ViewDisplayUtils.toggleKeyboard(this);
	}

	private void hidePublish() {
		replyPublishLayout.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open reply panel first; only a second press reaches the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (replyPublishLayout.getVisibility() == View.VISIBLE) {
				replyPublishLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// If an edit removes or changes the prefix, reply mode is dropped and the plain draft is
		// put back. That setText re-enters this method, with referReply now null.
		if (referReply != null && replyFloor != null) {
			if (!s.toString().startsWith(replyFloor.toString())) {
				replyFloor = null;
				referReply = null;
				replyEditText.setText(lastReplyContent);
			}
		}

		// The draft is saved trimmed and without the prefix: "回复abc：ok" is stored as "ok".
		lastReplyContent = replyEditText.getText().toString().trim();
		if (referReply != null) {
			if (lastReplyContent.startsWith(replyFloor.toString())) {
				lastReplyContent = lastReplyContent.substring(replyFloor.length());
			}
		}

		String text = getReplyContent();
		// Send is enabled only when getReplyContent has text left after the prefix is stripped and
		// trimmed.
		replySend.setEnabled(!TextUtils.isEmpty(text));
	}
}
