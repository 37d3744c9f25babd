/*
 * Shows one article, loaded by id from the server, together with its comments, a like toggle, a
 * share button, a shop or goods entry button and a reply panel. onCreate takes the article from
 * the intent, sets up the list and the title bar that fades on scroll, then fetches the full
 * details; on success setData fills the page and, when comments are allowed, requests the first
 * page of comments, with later pages loaded as the list reaches its end. Reply writing shares
 * referReply, replyFloor and lastReplyContent between showPublish, the text watcher and
 * sendComment. The activity registers with the event bus in onCreate and unregisters in onDestroy,
 * and receives reply and comment-count events in between.
 */
package com.zenbetra.taste.app.recommend.detail;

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
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.app.recommend.detail.adapter.SpecialArticleAdapter;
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
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the list's end-of-list listener and as the text watcher for the reply box, so both
 * callbacks are implemented below rather than in separate objects.
 */
public class SpecialArticleDetailActivity extends TBaseActivity implements
		TRecyclerView.OnLastItemVisibleListener, TextWatcher {

	@AutoInjector.ViewInject(R.id.loading_layout)
	private View loadingLayout;

	@AutoInjector.ViewInject(R.id.state_icon)
	private ImageView stateIcon;

	@AutoInjector.ViewInject(R.id.recycler_view)
	private TRecyclerView mRecyclerView;

	@AutoInjector.ViewInject(R.id.like_num)
	private TextView likeNum;

	@AutoInjector.ViewInject(R.id.comment_number)
	private TextView commentNumber;

	@AutoInjector.ViewInject(R.id.send_reply)
	private TextView replySend;

	@AutoInjector.ViewInject(R.id.reply_publish_layout)
	private View replyPublishLayout;

	@AutoInjector.ViewInject(R.id.reply_edit_text)
	private EditText replyEditText;

	@AutoInjector.ViewInject(R.id.enter_tenant)
	private TextView enter;
	@AutoInjector.ViewInject(R.id.enter_tenant_)
	private View enter_;

	@AutoInjector.ViewInject(R.id.bottom_view)
	private View bottomView;

	private SpecialArticleAdapter mAdapter;
	/**
	 * Starts as the copy passed in the intent, which supplies the id and title, and is replaced by
	 * the server response once requestRemoteData succeeds.
	 */
	private HDArticleDetails articleDetails;
	/**
	 * The comment being answered; null means the next send posts a top-level comment.
	 */
	private HDReply referReply;
	/**
	 * Coloured "reply to name" prefix at the start of the reply box; showPublish sets it whenever
	 * it sets a non-null referReply.
	 */
	private SpannableStringBuilder replyFloor = null;
	private String articleId;

	/**
	 * Trimmed draft without the reply prefix, put back whenever the panel reopens or the prefix is
	 * broken.
	 */
	private String lastReplyContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TApplication.getEventBus().register(this);
		articleDetails = getIntent().getParcelableExtra("articleDetails");
		setContentView(R.layout.activity_special_article_detail);
		setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);
		setCustomTitleBackgroundColor(0);
		// The loading view stays up until the details arrive; if the request fails it is not
		// hidden, and it shows an error icon instead.
		startLoading();
		replyEditText.addTextChangedListener(this);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new SpecialArticleAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The view is looked up by its adapter position, and it counts as the first item only
				// for position 0.
				int firstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				View firstVisibleItemView = mRecyclerView.getLayoutManager().findViewByPosition(firstVisiblePosition);

				// Worked example: a header 400 px tall whose bottom sits at 100 px gives (400 -
				// 100) / 400 = 0.75; once it scrolls past the top, its bottom goes negative, is
				// clamped to 0, and the step reaches 1.
				if (firstVisibleItemView != null) {
					if (firstVisiblePosition == 0) {
						float itemHeight = firstVisibleItemView.getHeight();
						float itemBottom = firstVisibleItemView.getBottom();
						if (itemBottom < 0) {
							itemBottom = 0;
						}
						float stepPercent = (itemHeight - itemBottom)
								/ itemHeight;
						setTopBarStyleStep(stepPercent,
								SpecialArticleDetailActivity.class
										.getSimpleName());
						setCustomTitleText("");
					} else {
						setTopBarStyleStep(1f,
								SpecialArticleDetailActivity.class
										.getSimpleName());
						setCustomTitleText(articleDetails.getArticle()
								.getTitle());
					}
				}
			}
		});
		getCustomTitleTextView().setVisibility(View.VISIBLE);
		articleId = articleDetails.getArticle().getId();
		requestRemoteData(articleId);
	}

	@Override
	public void setTopBarStyleStep(float stepPercent,
			String saveLastStepPercentKey) {
		// Adds three zero arguments and the key to the base class call; this is the only override
		// of the step behaviour.
		super.setTopBarStyleStep(stepPercent, saveLastStepPercentKey, 0, 0, 0);
	}

	/**
	 * Does nothing if the loading view was not injected; the same holds for stopLoading.
	 */
	public void startLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	public void stopLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so events stop reaching a destroyed activity.
		TApplication.getEventBus().unregister(this);
	}

	/**
	 * Only a true like flag changes the icon here; false leaves the icon as it is.
	 */
	private void setData() {
		if (articleDetails != null) {
			boolean like = articleDetails.isLike();
			if (like) {
				setLike(true);
			}
			getCustomTitleLeftButton().setUseColorFilter(false);
			getCustomTitleRightButton().setUseColorFilter(false);
			setCustomTitleRightButton(R.drawable.app_icon_share_white,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = articleDetails.getArticle()
									.getBanner();
							TShareWebPage shareWebPage = new TShareWebPage(
									articleDetails.getArticle());
							// The share thumbnail is the banner URL resized by UrlManager to 200
							// by 140.
							String thumbUrl = UrlManager.resizeJPG2WEBPImageUrl(
									url, "article", 200, 140);
							ViewDisplayUtils.showShareWebPageDialog(
									SpecialArticleDetailActivity.this,
									shareWebPage, thumbUrl);
						}
					});
			mAdapter.loadArticleDetail(articleDetails);
			int replyCount = articleDetails.getCounter().getReply();
			int likeCount = articleDetails.getCounter().getLike();
			// Zero or a negative count shows no number at all rather than "0"; the reply count is
			// always shown.
			if (likeCount <= 0) {
				likeNum.setText("");
			} else {
				likeNum.setText(String.valueOf(likeCount));
			}
			commentNumber.setText(String.valueOf(replyCount));
			// Comment paging is turned on only for articles that allow comments, and a null index
			// requests the first page.
			if (articleDetails.comment()) {
				mRecyclerView.setOnLastItemVisibleListener(this);
				loadMoreComments(null);
			}
			setEnterStyle();
		}
	}

	/**
	 * Picks where the entry button leads: one goods item opens that item, several open the goods
	 * list, none falls back to the first shop, and with neither the whole entry view is hidden.
	 */
	private void setEnterStyle() {
		final ArrayList<HDGoods> goodses = new ArrayList<>();
		if (articleDetails.getGoods() != null) {
			// Map values are copied into a list; "first" below means the first value the map
			// yields.
			for (HDGoods goods : articleDetails.getGoods().values()) {
				goodses.add(goods);
			}
		}
		if (goodses.size() == 1) {
			enter.setText("翻糖专享");
			enter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TActivityNavigation.startGoodsDetailActivity(
							SpecialArticleDetailActivity.this, goodses.get(0));
				}
			});
		} else if (goodses.size() > 1) {
			enter.setText("翻糖专享");
			enter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TActivityNavigation.startGoodsListActivity(
							SpecialArticleDetailActivity.this, goodses);
				}
			});
		} else {
			final List<HDTenant> tenants = new ArrayList<>();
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
						TActivityNavigation.startTenantProfileActivity(
								SpecialArticleDetailActivity.this,
								tenants.get(0));
					}
				});
			} else {
				enter_.setVisibility(View.GONE);
			}
		}
	}

	private void setLike(boolean like) {
		if (like) {
			likeNum.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.app_icon_like_checked, 0, 0, 0);
		} else {
			likeNum.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.app_icon_like_black_unchecked, 0, 0, 0);
		}
	}

	/**
	 * On success the bar step goes back to 0, the fresh details replace the intent copy, setData
	 * runs, and the bottom bar appears; on failure the bar is set to step 1.
	 */
	private void requestRemoteData(String id) {
		Type type = new TypeToken<HDData<HDArticleDetails>>() {
		}.getType();
		new SimpleRequest<HDData<HDArticleDetails>>(type, Request.Method.GET,
				UrlManager.getArticleViewUrl(id)) {

			@Override
			public void onSuccess(HDData<HDArticleDetails> resp) {
				setTopBarStyleStep(0, SpecialArticleDetailActivity.class
						.getSimpleName());
				articleDetails = resp.getData();
				setData();
				bottomView.setVisibility(View.VISIBLE);
				stopLoading();
			}

			@Override
			public void onException(VolleyError error) {
				super.onException(error);
				setTopBarStyleStep(1f, SpecialArticleDetailActivity.class
						.getSimpleName());
				stateIcon.setImageResource(R.drawable.app_icon_network_error);
			}
		};
	}

	/**
	 * Does nothing unless the user is logged in, as decided by ViewDisplayUtils.isLogin.
	 */
	@AutoInjector.ListenerInject(R.id.like)
	private void clickOnLike() {
		if (ViewDisplayUtils.isLogin(this)) {

			// The current flag picks the endpoint. On success the flag flips and the count moves
			// by one on the device, without fetching it again; a success that comes after the
			// flag already flipped is ignored.
			final boolean like = articleDetails.isLike();
			Type classType = new TypeToken<HDData<String>>() {
			}.getType();
			String url;
			if (like) {
				url = UrlManager.getArticleDislike();
			} else {
				url = UrlManager.getArticleLikeUrl();
			}
			Map<String, String> valueMap = new HashMap<>();
			valueMap.put("id", articleId);
			new SimpleRequest<HDData<String>>(classType, Request.Method.POST, url, valueMap) {

				@Override
				public void onSuccess(HDData<String> resp) {
					if (articleDetails.isLike() != like) {
						return;
					}
					// For example, a like sent while unliked sets the field to 1; if isLike() then
					// reports true, a count of 5 becomes 6 and is written back to the counter.
					articleDetails.like = like ? 0 : 1;
					setLike(articleDetails.isLike());
					int likeCount = articleDetails.getCounter().getLike();
					if (articleDetails.isLike()) {
						likeCount++;
					} else {
						likeCount--;
					}
					articleDetails.getCounter().setLike(likeCount);
					if (likeCount <= 0) {
						likeNum.setText("");
					} else {
						likeNum.setText(String.valueOf(likeCount));
					}
				}
			};

		}
	}

	@AutoInjector.ListenerInject(R.id.comment)
	private void clickOnComment() {
		if (ViewDisplayUtils.isLogin(this)) {
			showPublish(null);
		}
	}

	/**
	 * A box that holds only the prefix or whitespace gives empty text and sends nothing.
	 */
	@AutoInjector.ListenerInject(R.id.send_reply)
	private void sendComment() {
		String text = getReplyContent();
		if (text.length() == 0) {
			return;
		}

		// The reply target is copied; the fields are cleared only once the comment is sent.
		final HDReply selectReply = referReply;
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleID", articleId);
		// The reply id is added only when answering a comment; otherwise the post is a top-level
		// comment.
		if (selectReply != null) {
			params.put("replyID", selectReply.getId());
		}
		params.put("content", text);
		Type type = new TypeToken<HDData<HDSendReply>>() {
		}.getType();
		new SimpleRequest<HDData<HDSendReply>>(type, this, Request.Method.POST,
				UrlManager.getSendReplyUrl(), "正在发送,请稍候...", params) {

			@Override
			public void onSuccess(HDData<HDSendReply> resp) {
				CommonMethod.showToast(R.string.reply_publish_success);
				// The clearing must come before setText(null): otherwise the watcher would find
				// the prefix gone and put the draft back into the box.
				replyFloor = null;
				referReply = null;
				replyEditText.setText(null);
				hidePublish();
				// With no counter on the details, a new one is used only to compute the shown
				// number, so a stored count of 3 shows as 4.
				HDArticleCounter counter = articleDetails.getCounter();
				if (counter == null) {
					counter = new HDArticleCounter();
				}
				counter.setReply(counter.getReply() + 1);
				commentNumber.setText(String.valueOf(counter.getReply()));
				mAdapter.updateCommentCount();
				// The adapter gets both the new reply and the comment it answers, taken from the
				// copy made before sending.
				mAdapter.insertFirstComment(resp.getData().getReply(),
						selectReply);
				ViewDisplayUtils.hideKeyboard(SpecialArticleDetailActivity.this);
			}
		};
	}

	/**
	 * Hides the panel and keyboard but keeps the draft in lastReplyContent for the next
	 * showPublish.
	 */
	@AutoInjector.ListenerInject(R.id.close)
	private void closeReplyPublish() {
		replyPublishLayout.setVisibility(View.GONE);
		ViewDisplayUtils.hideKeyboard(this);
	}

	/**
	 * By the event bus naming convention these handlers run on the main thread; a reply event
	 * opens the panel aimed at that comment.
	 */
	public void onEventMainThread(CommentReply commentReply) {
		showPublish(commentReply.reply);
	}

	public void onEventMainThread(CommentCountChange countChange) {
		commentNumber.setText(String.valueOf(countChange.newValue));
	}

	/**
	 * A null index asks for the first page; later pages pass the index kept by the adapter, and a
	 * response with no data adds nothing.
	 */
	private void loadMoreComments(Integer idx) {
		Type type = new TypeToken<HDData<HDReplyPage>>() {
		}.getType();
		new SimpleRequest<HDData<HDReplyPage>>(type, Request.Method.GET,
				UrlManager.getReplyListUrl(articleId, idx)) {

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
		// Loads more only while the adapter's last page says more exist, starting from that page's
		// index.
		if (mAdapter.replyPage.more) {
			int idx = mAdapter.replyPage.idx;
			loadMoreComments(idx);
		}
	}

	/**
	 * Example: with a prefix "回复X：" and a box holding "回复X：  hi ", the prefix is cut and "hi" is
	 * returned.
	 */
	public String getReplyContent() {
		String text = getInputText();
		// The prefix is removed while replying; the rest is returned trimmed.
		if (referReply != null && text.startsWith(replyFloor.toString())) {
			text = text.substring(replyFloor.length()).trim();
		}
		return text.trim();

	}

	public String getInputText() {
		return replyEditText.getText().toString();
	}

	/**
	 * referReply is set before any setText, so the afterTextChanged call that setText triggers
	 * already sees reply mode and keeps the prefix.
	 */
	private void showPublish(HDReply reply) {
		referReply = reply;
		if (reply == null) {
			replyEditText.setText(lastReplyContent);
			replyEditText.setSelection(lastReplyContent.length());
		} else {
			// The nickname is looked up in the users map of the adapter's current page by the
			// reply's user id.
			String referUserName = mAdapter.replyPage.getUsers()
					.get(reply.getUserID()).getNickName();
			this.replyFloor = new SpannableStringBuilder();
			replyFloor.append("回复" + referUserName + "：");
			replyFloor.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.app_font_color3)), 0, replyFloor.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// A second builder is needed because the box shows the prefix followed by the saved
			// draft, while replyFloor must hold the prefix alone for matching.
			SpannableStringBuilder replyFloorWithContent = new SpannableStringBuilder();
			replyFloorWithContent.append("回复" + referUserName + "：");
			replyFloorWithContent.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.app_font_color3)), 0, replyFloor.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyFloorWithContent.append(lastReplyContent);
			replyEditText.setText(replyFloorWithContent);
			replyEditText.setSelection(replyFloorWithContent.length());
		}
		replyPublishLayout.setVisibility(View.VISIBLE);
		replyEditText.setFocusable(true);
		replyEditText.requestFocus();

		// Focus is requested first so the keyboard opens on the reply box.
		ViewDisplayUtils.toggleKeyboard(this);
	}

	private void hidePublish() {
		replyPublishLayout.setVisibility(View.GONE);
	}

	/**
	 * Back closes an open reply panel first and only leaves the screen when the panel is hidden.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& this.replyPublishLayout.getVisibility() == View.VISIBLE) {
			replyPublishLayout.setVisibility(View.GONE);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Required by TextWatcher; all handling is in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Runs after every edit, including the setText calls made in this class.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// If an edit cuts into the prefix, reply mode ends and the box goes back to the previous
		// draft; that setText runs this method again with referReply null.
		if (referReply != null && replyFloor != null) {
			if (!s.toString().startsWith(replyFloor.toString())) {
				replyFloor = null;
				referReply = null;
				replyEditText.setText(lastReplyContent);
			}
		}
		// The draft is saved trimmed, and the prefix is cut when replying, so reopening the panel
		// does not add the prefix twice.
		lastReplyContent = replyEditText.getText().toString().trim();
		if (referReply != null
				&& lastReplyContent.startsWith(replyFloor.toString())) {
			lastReplyContent = lastReplyContent
					.substring(replyFloor.length());
		}
		String text = getReplyContent();
		// Send is enabled only when text remains after the prefix is cut and the text is trimmed.
		replySend.setEnabled(!TextUtils.isEmpty(text));
	}
}
